// Stand-in for Minecraft's ChunkGenerator (net.minecraft.world.level.chunk): terrain shape, structure starts and decoration for a dimension.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getGenDepth();

    /** First free y above the column's terrain for the given heightmap type. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    /** Writes the base terrain of the chunk. */
    public abstract void fillFromNoise(ChunkAccess chunk, RandomState random);

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }

    public void createBiomes(ChunkAccess chunk, RandomState random) {
        chunk.fillBiomesFromNoise(biomeSource, random.sampler());
    }

    /** Tries every structure set whose placement picks this chunk; weighted picks are retried until one generates. */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState state,
            StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager) {
        ChunkPos chunkPos = chunk.getPos();
        SectionPos sectionPos = SectionPos.of(chunkPos, chunk.getMinBuildHeight() >> 4);
        // The random is seeded with the level seed XOR the packed chunk position, while Minecraft
        // seeds a WorldgenRandom through setLargeFeatureSeed, so weighted picks differ from the
        // game's.
        RandomSource random = RandomSource.create(state.getLevelSeed() ^ chunkPos.toLong());
        for (Holder<StructureSet> setHolder : state.possibleStructureSets()) {
            StructureSet set = setHolder.value();
            if (!set.placement().isStructureChunk(state, chunkPos.x, chunkPos.z)) continue;
            List<StructureSet.StructureSelectionEntry> candidates = new ArrayList<>(set.structures());
            while (!candidates.isEmpty()) {
                StructureSet.StructureSelectionEntry chosen = pickWeighted(candidates, random);
                if (tryGenerateStructure(chosen, structureManager, registryAccess, state.randomState(), templateManager,
                        state.getLevelSeed(), chunk, chunkPos, sectionPos)) break;
                candidates.remove(chosen);
            }
        }
    }

    private static StructureSet.StructureSelectionEntry pickWeighted(List<StructureSet.StructureSelectionEntry> entries,
            RandomSource random) {
        int total = 0;
        for (StructureSet.StructureSelectionEntry entry : entries) total += Math.max(0, entry.weight());
        if (total <= 0) return entries.get(0);
        int roll = random.nextInt(total);
        for (StructureSet.StructureSelectionEntry entry : entries) {
            roll -= Math.max(0, entry.weight());
            if (roll < 0) return entry;
        }
        return entries.get(entries.size() - 1);
    }

    /** Generates one structure's start for this chunk and stores it; false when the structure found no valid spot. */
    private boolean tryGenerateStructure(StructureSet.StructureSelectionEntry entry, StructureManager structureManager,
            RegistryAccess registryAccess, RandomState random, StructureTemplateManager templateManager, long seed,
            ChunkAccess chunk, ChunkPos chunkPos, SectionPos sectionPos) {
        Structure structure = entry.structure().value();
        StructureStart previous = structureManager.getStartForStructure(sectionPos, structure, chunk);
        int references = previous != null ? previous.getReferences() : 0;
        LevelHeightAccessor height = LevelHeightAccessor.create(chunk.getMinBuildHeight(), chunk.getHeight());
        StructureStart start = structure.generate(registryAccess, this, biomeSource, random, templateManager, seed,
                chunkPos, references, height, structure.biomes()::contains);
        if (!start.isValid()) return false;
        structureManager.setStartForStructure(sectionPos, structure, start, chunk);
        return true;
    }

    /** Records, in this chunk, every start within 8 chunks whose bounds reach into it. */
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX(), minZ = pos.getMinBlockZ();
        for (int x = pos.x - 8; x <= pos.x + 8; x++) for (int z = pos.z - 8; z <= pos.z + 8; z++) {
            ChunkAccess source = level.getChunk(x, z);
            for (StructureStart start : source.getAllStarts().values()) {
                if (start.isValid() && start.getBoundingBox().intersects(minX, minZ, minX + 15, minZ + 15))
                    structureManager.addReferenceForStructure(SectionPos.of(pos, chunk.getMinBuildHeight() >> 4),
                            start.getStructure(), ChunkPos.asLong(x, z), chunk);
            }
        }
    }

    /** Places referenced structure pieces clipped to this chunk, then each biome feature of the chunk's biomes. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos chunkPos = chunk.getPos();
        BoundingBox chunkBox = new BoundingBox(chunkPos.getMinBlockX(), level.getMinBuildHeight(), chunkPos.getMinBlockZ(),
                chunkPos.getMaxBlockX(), level.getMaxBuildHeight() - 1, chunkPos.getMaxBlockZ());
        BlockPos origin = new BlockPos(chunkPos.getMinBlockX(), level.getMinBuildHeight(), chunkPos.getMinBlockZ());
        RandomSource random = RandomSource.create(level.getSeed() ^ chunkPos.toLong() * 0x9E3779B97F4A7C15L);
        // Minecraft interleaves structure pieces and features for each decoration step and reseeds
        // its random per feature; this stub places every referenced structure first and then the
        // collected features, all with one random.
        for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
            long[] starts;
            synchronized (entry.getValue()) {
                starts = entry.getValue().toLongArray();
            }
            for (long startChunk : starts) {
                ChunkPos startPos = new ChunkPos(startChunk);
                StructureStart start = level.getChunk(startPos.x, startPos.z).getStartForStructure(entry.getKey());
                if (start != null && start.isValid())
                    start.placeInChunk(level, structureManager, this, random, chunkBox, chunkPos);
            }
        }
        List<Holder<PlacedFeature>> features = new ArrayList<>();
        // Only the chunk's minimum corner column is sampled, once per 16 blocks of height, whereas
        // Minecraft gathers the biomes of every cell in each section.
        for (int qy = level.getMinBuildHeight() >> 2; qy < level.getMaxBuildHeight() >> 2; qy += 4) {
            Holder<Biome> biome = chunk.getNoiseBiome(chunkPos.getMinBlockX() >> 2, qy, chunkPos.getMinBlockZ() >> 2);
            if (biome == null) continue;
            for (Holder<PlacedFeature> feature : biome.value().getGenerationSettings().features())
                if (!features.contains(feature)) features.add(feature);
        }
        for (Holder<PlacedFeature> feature : features) feature.value().placeWithBiomeCheck(level, this, random, origin);
    }
}
