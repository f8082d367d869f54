// Stand-in for Minecraft's SpawnPlacementTypes (net.minecraft.world.entity): the vanilla placement kinds.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType IN_WATER = (level, pos, type) -> !level.getFluidState(pos).isEmpty();
    /**
     * Accepts any fluid, water too; the game requires lava.
     */
    SpawnPlacementType IN_LAVA = (level, pos, type) -> !level.getFluidState(pos).isEmpty();
    SpawnPlacementType ON_GROUND = (level, pos, type) -> !level.getBlockState(pos.below()).isAir()
            && level.getBlockState(pos).isAir();
}
