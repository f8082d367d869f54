// Stand-in for Minecraft's StructurePlacement (net.minecraft.world.level.levelgen.structure.placement): decides which chunks may hold a start.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    private final int salt;
    private final float frequency;

    protected StructurePlacement(int salt, float frequency) {
        this.salt = salt;
        this.frequency = frequency;
    }

    public int salt() { return salt; }
    public float frequency() { return frequency; }

    /** A placement chunk that also passes the frequency roll. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int x, int z) {
        if (!isPlacementChunk(state, x, z)) return false;
        if (frequency >= 1.0F) return true;
        RandomSource random = RandomSource.create(seedFor(state.getLevelSeed(), x, z, salt) ^ 0x5DEECE66DL);
        return random.nextFloat() < frequency;
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z);

    public abstract StructurePlacementType<?> type();

    /** Mixes a world seed, a pair of coordinates and a salt into one seed. */
    protected static long seedFor(long seed, int x, int z, int salt) {
        return x * 341873128712L + z * 132897987541L + seed + salt;
    }
}
