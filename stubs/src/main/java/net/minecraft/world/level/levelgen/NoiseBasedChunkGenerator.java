// Stand-in for Minecraft's NoiseBasedChunkGenerator (net.minecraft.world.level.levelgen): solid where a density function is positive, fluid below sea level.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final DensityFunction finalDensity;
    private final BlockState defaultBlock;
    private final BlockState defaultFluid;
    private final int seaLevel;
    private final int minY;
    private final int genDepth;

    /** {@code finalDensity} may hold unbound noises; they are bound per RandomState via {@link RandomState#wire}. */
    public NoiseBasedChunkGenerator(BiomeSource biomeSource, DensityFunction finalDensity, BlockState defaultBlock,
            BlockState defaultFluid, int seaLevel, int minY, int genDepth) {
        super(biomeSource);
        this.finalDensity = finalDensity;
        this.defaultBlock = defaultBlock;
        this.defaultFluid = defaultFluid;
        this.seaLevel = seaLevel;
        this.minY = minY;
        this.genDepth = genDepth;
    }

    @Override public int getSeaLevel() { return seaLevel; }
    @Override public int getMinY() { return minY; }
    @Override public int getGenDepth() { return genDepth; }

    /**
     * The sign of the density alone decides each block: above 0 gives the default block, otherwise
     * fluid below sea level and air (null, left unwritten) at or above it. Minecraft's generator
     * instead runs aquifers and surface rules over a noise chunk.
     */
    private BlockState stateAt(DensityFunction density, int x, int y, int z) {
        if (density.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0.0) return defaultBlock;
        return y < seaLevel ? defaultFluid : null;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        DensityFunction density = random.wire(finalDensity);
        int bottom = Math.max(minY, level.getMinBuildHeight());
        for (int y = Math.min(minY + genDepth, level.getMaxBuildHeight()) - 1; y >= bottom; y--) {
            BlockState state = stateAt(density, x, y, z);
            if (state != null && type.isOpaque().test(state)) return y + 1;
        }
        return level.getMinBuildHeight();
    }

    /**
     * Writes blocks synchronously and returns nothing, whereas Minecraft's fillFromNoise takes
     * more arguments and returns a CompletableFuture of the filled chunk.
     */
    @Override
    public void fillFromNoise(ChunkAccess chunk, RandomState random) {
        DensityFunction density = random.wire(finalDensity);
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        int bottom = Math.max(minY, chunk.getMinBuildHeight());
        int top = Math.min(minY + genDepth, chunk.getMaxBuildHeight());
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = bottom; y < top; y++) {
            BlockState state = stateAt(density, minX + x, y, minZ + z);
            if (state != null) chunk.setBlockState(new BlockPos(minX + x, y, minZ + z), state, false);
        }
    }
}
