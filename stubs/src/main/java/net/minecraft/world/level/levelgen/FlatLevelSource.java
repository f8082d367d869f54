// Stand-in for Minecraft's FlatLevelSource (net.minecraft.world.level.levelgen): terrain made of fixed horizontal layers from the bottom of the world.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;
    private final int minY;
    private final int genDepth;

    /** {@code layers.get(0)} sits at {@code minY}; each following layer is one block higher. */
    public FlatLevelSource(BiomeSource biomeSource, List<BlockState> layers, int minY, int genDepth) {
        super(biomeSource);
        this.layers = List.copyOf(layers);
        this.minY = minY;
        this.genDepth = genDepth;
    }

    /** A flat world has no sea of its own: its sea level is fixed just above the bottom of the default world, at -63. */
    @Override public int getSeaLevel() { return -63; }
    @Override public int getMinY() { return minY; }
    @Override public int getGenDepth() { return genDepth; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int i = layers.size() - 1; i >= 0; i--)
            if (type.isOpaque().test(layers.get(i))) return minY + i + 1;
        return level.getMinBuildHeight();
    }

    @Override
    public void fillFromNoise(ChunkAccess chunk, RandomState random) {
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        for (int i = 0; i < layers.size(); i++) {
            BlockState state = layers.get(i);
            if (state.isAir()) continue;
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                chunk.setBlockState(new BlockPos(minX + x, minY + i, minZ + z), state, false);
        }
    }
}
