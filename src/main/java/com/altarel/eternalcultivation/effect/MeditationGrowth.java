/*
 * Each tick, meditation tries to grow plants near the player. It samples three random columns
 * within two blocks of the player and walks each column down to two blocks below the player's
 * level, stopping at the first cell that grows. A cell can grow in one of three ways: a crop
 * advances one age step, dirt next to a loaded grass block becomes grass, or a flower or short
 * grass is planted on a grass block. Every block change goes through place, which checks
 * permissions, posts a placement event and rolls the change back if the event is cancelled.
 */
package com.altarel.eternalcultivation.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Meditation nourishes only growth the cultivator is allowed to tend. */
public final class MeditationGrowth {
    private MeditationGrowth() {}

    /**
     * Spectators and players without build rights are skipped here and again in growCell and
     * place, so each entry point is guarded on its own.
     */
    public static void tick(ServerPlayer player) {
        if (player.isSpectator() || !player.getAbilities().mayBuild) return;
        RandomSource random = player.getRandom();
        BlockPos center = player.blockPosition();
        // Each attempt picks x and z offsets from -2 to 2, which matches the 5x5 bounds that
        // growCell enforces.
        for (int attempt = 0; attempt < 3; attempt++) {
            var column = center.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
            // Tries y offsets 0, -1 and -2 in turn; a success in a column ends that column only,
            // so one tick can grow up to three cells.
            for (int y = 0; y >= -2; y--) {
                var target = column.offset(0, y, 0);
                if (growCell(player, target)) break;
            }
        }
    }

    /** Grows one position within the 5x5 area at or up to two blocks below the player. */
    public static boolean growCell(ServerPlayer player, BlockPos target) {
        ServerLevel level = player.serverLevel();
        var center = player.blockPosition();
        // The bounds are checked again here because growCell is public and can be called directly;
        // getChunkNow returns null for chunks that are not loaded, so such cells are refused
        // without loading them.
        if (player.isSpectator() || !player.getAbilities().mayBuild
                || Math.abs(target.getX() - center.getX()) > 2
                || Math.abs(target.getZ() - center.getZ()) > 2
                || target.getY() > center.getY() || target.getY() < center.getY() - 2
                || level.getChunkSource().getChunkNow(target.getX() >> 4, target.getZ() >> 4) == null) return false;
        var state = level.getBlockState(target);
        if (state.getBlock() instanceof CropBlock crop) {
            // Crops need light of at least 9 at their own position, must still survive where they
            // stand, and must pass the NeoForge crop-grow hook.
            if (crop.isMaxAge(state) || level.getMaxLocalRawBrightness(target) < 9 || !state.canSurvive(level, target)
                    || !CommonHooks.canCropGrow(level, target, state, true)) return false;
            // Builds the next-age state and carries over any other properties from the live state;
            // see preserveProperties.
            var next = preserveProperties(crop.getStateForAge(crop.getAge(state) + 1),
                    crop.getStateForAge(crop.getAge(state)), state);
            if (!place(player, target, next)) return false;
            // The post-growth hook fires only after place succeeds, so a cancelled placement
            // reports no growth.
            CommonHooks.fireCropGrowPost(level, target, state);
            return true;
        }
        var above = target.above();
        // For the dirt and grass cases, the block above must be air and lit to at least 9.
        if (!level.getBlockState(above).isAir() || level.getMaxLocalRawBrightness(above) < 9) return false;
        if (state.is(Blocks.DIRT)) {
            boolean nearGrass = false;
            for (var side : Direction.Plane.HORIZONTAL) {
                var adjacent = target.relative(side);
                // Neighbours in unloaded chunks count as not being grass, so dirt at a chunk edge
                // never loads the next chunk.
                if (level.getChunkSource().getChunkNow(adjacent.getX() >> 4, adjacent.getZ() >> 4) != null
                        && level.getBlockState(adjacent).is(Blocks.GRASS_BLOCK)) { nearGrass = true; break; }
            }
            return nearGrass && place(player, target, Blocks.GRASS_BLOCK.defaultBlockState());
        }
        if (!state.is(Blocks.GRASS_BLOCK)) return false;
        // nextInt(8) gives a 1 in 8 chance each of a dandelion or a poppy; the other six values
        // give short grass.
        var plant = switch (player.getRandom().nextInt(8)) {
            case 0 -> Blocks.DANDELION.defaultBlockState();
            case 1 -> Blocks.POPPY.defaultBlockState();
            default -> Blocks.SHORT_GRASS.defaultBlockState();
        };
        // The plant goes on the cell above the grass, so place checks permissions at that
        // position.
        return plant.canSurvive(level, above) && place(player, above, plant);
    }

    /** Copies properties from the previous state that the age change itself does not alter. */
    private static BlockState preserveProperties(BlockState next, BlockState currentAge, BlockState previous) {
        var result = next;
        for (var property : previous.getProperties()) {
            if (result.hasProperty(property) && currentAge.hasProperty(property)
                    && result.getValue(property).equals(currentAge.getValue(property)))
                result = preserveProperty(result, previous, property);
        }
        return result;
    }

    /**
     * The type parameter ties the value to its Property so setValue type-checks with the wildcard
     * properties from getProperties.
     */
    private static <T extends Comparable<T>> BlockState preserveProperty(
            BlockState next, BlockState previous, Property<T> property) {
        return next.setValue(property, previous.getValue(property));
    }

    /**
     * Refuses if the player cannot build, the position is spawn-protected, or the player may not
     * use bone meal there.
     */
    private static boolean place(ServerPlayer player, BlockPos target, BlockState next) {
        var level = player.serverLevel();
        if (!player.getAbilities().mayBuild || level.getServer().isUnderSpawnProtection(level, target, player)
                || !player.mayUseItemAt(target, Direction.UP, new ItemStack(Items.BONE_MEAL))) return false;
        var previous = level.getBlockState(target);
        // The snapshot is taken before setBlock so a cancelled event can restore the old block.
        var snapshot = BlockSnapshot.create(level.dimension(), level, target);
        // Sets the block with only UPDATE_KNOWN_SHAPE; client and neighbour updates are sent
        // below, once the event has not been cancelled.
        if (!level.setBlock(target, next, Block.UPDATE_KNOWN_SHAPE)) return false;
        // The block below the target is passed as the state the block was placed against.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, level.getBlockState(target.below()),
                player)).isCanceled()) {
            snapshot.restore(Block.UPDATE_KNOWN_SHAPE);
            return false;
        }
        level.sendBlockUpdated(target, previous, next, Block.UPDATE_ALL);
        level.updateNeighborsAt(target, next.getBlock());
        // Bone meal growth particles and sound
        level.levelEvent(1505, target, 0);
        return true;
    }
}
