// Stand-in for Minecraft's StructurePlacementType (net.minecraft.world.level.levelgen.structure.placement): registry entry naming a placement codec.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructurePlacementType<SP extends StructurePlacement> {
    /**
     * Unlike Minecraft, not registered in the placement-type registry here.
     */
    StructurePlacementType<RandomSpreadStructurePlacement> RANDOM_SPREAD = () -> RandomSpreadStructurePlacement.CODEC;
    StructurePlacementType<ConcentricRingsStructurePlacement> CONCENTRIC_RINGS = () -> ConcentricRingsStructurePlacement.CODEC;

    MapCodec<SP> codec();
}
