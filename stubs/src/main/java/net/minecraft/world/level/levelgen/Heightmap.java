// Stand-in for Minecraft's Heightmap (net.minecraft.world.level.levelgen): per-column top heights of a chunk for several block filters.
package net.minecraft.world.level.levelgen;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(heights, chunk.getMinBuildHeight());
    }

    public Types getType() {
        return type;
    }

    /** First free y above the highest block matching the filter (min build height when none). */
    public int getFirstAvailable(int x, int z) {
        // The coordinates are masked with & 15, so world coordinates work too, whereas Minecraft's
        // heightmap indexes x + z * 16 unmasked and expects local 0..15 values.
        return heights[(x & 15) + (z & 15) * 16];
    }

    public int getHighestTaken(int x, int z) {
        return getFirstAvailable(x, z) - 1;
    }

    /** Keeps the column height in step with a block change at local (x, y, z). Returns true when it moved. */
    public boolean update(int x, int y, int z, BlockState state) {
        int index = (x & 15) + (z & 15) * 16;
        int first = heights[index];
        if (y + 1 < first) return false;
        if (type.isOpaque().test(state)) {
            if (y + 1 > first) {
                heights[index] = y + 1;
                return true;
            }
            return false;
        }
        if (y + 1 == first) {
            heights[index] = scanDown(x & 15, y - 1, z & 15);
            return true;
        }
        return false;
    }

    private int scanDown(int x, int fromY, int z) {
        int baseX = chunk.getPos().getMinBlockX(), baseZ = chunk.getPos().getMinBlockZ();
        for (int y = fromY; y >= chunk.getMinBuildHeight(); y--)
            if (type.isOpaque().test(chunk.getBlockState(new net.minecraft.core.BlockPos(baseX + x, y, baseZ + z)))) return y + 1;
        return chunk.getMinBuildHeight();
    }

    /** Recomputes every column from the chunk's blocks. */
    public void recompute() {
        int top = chunk.getMaxBuildHeight() - 1;
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) heights[x + z * 16] = scanDown(x, top, z);
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(state -> blocksMotion(state)),
        OCEAN_FLOOR(state -> blocksMotion(state)),
        MOTION_BLOCKING(state -> blocksMotion(state) || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (blocksMotion(state) || !state.getFluidState().isEmpty())
                && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }

        public String getSerializationKey() {
            return name();
        }

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        private static boolean blocksMotion(BlockState state) {
            return state.blocksMotion();
        }
    }
}
