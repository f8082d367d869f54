/*
 * Clamps the request to the world border and tests that column first. It then tests square rings
 * of columns 4 blocks apart, out to 32 blocks, stopping at the first column that passes. Each
 * column's candidate is the position just above its heightmap top, judged by isSafe. isSafe checks
 * build limits, open sky, solid non-hazardous ground, fluid-free headroom and a collision-free box
 * for the player.
 */
package com.altarel.eternalcultivation.world;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Finds a safe, open-air place near a requested position. */
public final class SurfaceArrival {
    /**
     * Rings at radius 4, 8, …, 32; ring r holds 2r columns, so 289 columns in all including the
     * centre.
     */
    private static final int SEARCH_RADIUS = 32;
    private static final int SEARCH_STEP = 4;

    private SurfaceArrival() {}

    public static Optional<BlockPos> find(ServerLevel level, ServerPlayer player, BlockPos requested) {
        BlockPos origin = level.getWorldBorder().clampToBounds(requested);
        Optional<BlockPos> center = column(level, player, origin.getX(), origin.getZ());
        if (center.isPresent()) return center;
        // Search expanding square rings so columns nearer the requested point
        // are tried first.
        for (int radius = SEARCH_STEP; radius <= SEARCH_RADIUS; radius += SEARCH_STEP) {
            for (int dx = -radius; dx <= radius; dx += SEARCH_STEP) {
                for (int dz = -radius; dz <= radius; dz += SEARCH_STEP) {
                    // Skips interior points, which smaller rings already tested.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    Optional<BlockPos> candidate = column(level, player, origin.getX() + dx, origin.getZ() + dz);
                    if (candidate.isPresent()) return candidate;
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<BlockPos> column(ServerLevel level, ServerPlayer player, int x, int z) {
        BlockPos sample = new BlockPos(x, level.getMinBuildHeight(), z);
        if (!level.getWorldBorder().isWithinBounds(sample)) return Optional.empty();
        // Forces the chunk to load so the heightmap read below is valid.
        level.getChunk(x >> 4, z >> 4);
        // Gives the position just above the highest motion-blocking, non-leaf block.
        BlockPos feet = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
        return isSafe(level, player, feet) ? Optional.of(feet.immutable()) : Optional.empty();
    }

    public static boolean isSafe(ServerLevel level, ServerPlayer player, BlockPos feet) {
        // Needs room for the feet and the two blocks above inside the build limits.
        if (feet.getY() <= level.getMinBuildHeight() || feet.getY() + 2 >= level.getMaxBuildHeight()) return false;
        // Only accept the top surface of the column, under open sky.
        if (feet.getY() != level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, feet.getX(), feet.getZ())
                || !level.canSeeSky(feet)) return false;
        BlockPos floor = feet.below();
        BlockState support = level.getBlockState(floor);
        // The ground must have a sturdy top face and must not be leaves, logs, a hazard, or hold
        // fluid (such as a waterlogged block).
        if (!support.isFaceSturdy(level, floor, Direction.UP) || support.is(BlockTags.LEAVES)
                || support.is(BlockTags.LOGS) || dangerous(support)
                || !level.getFluidState(floor).isEmpty()) return false;
        // Feet level and the two blocks above must be free of fluid and hazards.
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos body = feet.above(dy);
            if (!level.getFluidState(body).isEmpty() || dangerous(level.getBlockState(body))) return false;
        }
        Vec3 arrival = Vec3.atBottomCenterOf(feet);
        // Shifts the player's current bounding box to the arrival point, so the player's actual
        // size is tested.
        AABB body = player.getBoundingBox().move(arrival.subtract(player.position()));
        // The whole box must lie inside the world border and collide with nothing.
        return level.getWorldBorder().isWithinBounds(body) && level.noCollision(player, body);
    }

    /**
     * Blocks that harm or trap a player standing on or in them.
     */
    private static boolean dangerous(BlockState state) {
        return state.is(BlockTags.FIRE) || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE) || state.is(Blocks.CACTUS)
                || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.POWDER_SNOW);
    }
}
