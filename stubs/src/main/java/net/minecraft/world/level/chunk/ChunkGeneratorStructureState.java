// Stand-in for Minecraft's ChunkGeneratorStructureState (net.minecraft.world.level.chunk): seed, random state and the structure sets a generator can place.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;
    private final Map<ConcentricRingsStructurePlacement, List<ChunkPos>> ringPositions = new ConcurrentHashMap<>();

    /** Keeps only the sets with at least one structure that may generate in a biome the source can produce. */
    public ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed,
            List<Holder<StructureSet>> structureSets) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.levelSeed = levelSeed;
        Set<Holder<Biome>> possible = biomeSource.possibleBiomes();
        this.possibleStructureSets = structureSets.stream()
                .filter(set -> set.value().structures().stream()
                        .anyMatch(entry -> possible.stream().anyMatch(entry.structure().value().biomes()::contains)))
                .toList();
    }

    public List<Holder<StructureSet>> possibleStructureSets() { return possibleStructureSets; }
    public RandomState randomState() { return randomState; }
    public BiomeSource biomeSource() { return biomeSource; }
    public long getLevelSeed() { return levelSeed; }

    /**
     * Computes and caches positions for any placement passed in, whereas Minecraft only gives
     * positions for ring placements among its own structure sets and returns null for others.
     */
    public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
        return ringPositions.computeIfAbsent(placement, p -> p.computeRingPositions(levelSeed));
    }

    public boolean hasStructureChunkInRange(Holder<StructureSet> set, int x, int z, int range) {
        for (int dx = -range; dx <= range; dx++) for (int dz = -range; dz <= range; dz++)
            if (set.value().placement().isStructureChunk(this, x + dx, z + dz)) return true;
        return false;
    }
}
