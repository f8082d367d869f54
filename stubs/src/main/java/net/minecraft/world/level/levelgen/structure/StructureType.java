// Stand-in for Minecraft's StructureType (net.minecraft.world.level.levelgen.structure): registry entry naming a structure codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
