// Stand-in for Minecraft's StructureCheck (net.minecraft.world.level.levelgen.structure): answers "does this chunk hold a start?" from memory or by prediction.
package net.minecraft.world.level.levelgen.structure;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class StructureCheck {
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final ChunkGenerator chunkGenerator;
    private final ChunkGeneratorStructureState state;
    private final LevelHeightAccessor heightAccessor;
    private final StructureTemplateManager templateManager;
    /** Per chunk: structure -> whether a valid start is there (true) or known to be absent (false). */
    private final Map<Long, Map<Structure, Boolean>> known = new ConcurrentHashMap<>();

    public StructureCheck(ResourceKey<Level> dimension, RegistryAccess registryAccess, ChunkGenerator chunkGenerator,
            ChunkGeneratorStructureState state, LevelHeightAccessor heightAccessor, StructureTemplateManager templateManager) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.chunkGenerator = chunkGenerator;
        this.state = state;
        this.heightAccessor = heightAccessor;
        this.templateManager = templateManager;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public StructureCheckResult checkStart(ChunkPos pos, Structure structure, StructurePlacement placement,
            boolean skipKnownStructures) {
        Map<Structure, Boolean> chunk = known.get(pos.toLong());
        if (chunk != null && chunk.containsKey(structure)) {
            // Minecraft keeps a reference count per start and skips only starts that are already
            // referenced. This stub keeps only a flag, which incrementReference merely sets, so
            // with skipKnownStructures every recorded start reads as START_NOT_PRESENT.
            return chunk.get(structure) && !skipKnownStructures
                    ? StructureCheckResult.START_PRESENT : StructureCheckResult.START_NOT_PRESENT;
        }
        if (!placement.isStructureChunk(state, pos.x, pos.z)) return StructureCheckResult.START_NOT_PRESENT;
        Structure.GenerationContext context = new Structure.GenerationContext(registryAccess, chunkGenerator,
                chunkGenerator.getBiomeSource(), state.randomState(), templateManager, state.getLevelSeed(), pos,
                heightAccessor, structure.biomes()::contains);
        if (structure.findValidGenerationPoint(context).isEmpty()) {
            known.computeIfAbsent(pos.toLong(), k -> new ConcurrentHashMap<>()).put(structure, false);
            return StructureCheckResult.START_NOT_PRESENT;
        }
        return StructureCheckResult.CHUNK_LOAD_NEEDED;
    }

    /** Records the starts a loaded or generated chunk actually holds. */
    public void onStructureLoad(ChunkPos pos, Map<Structure, StructureStart> starts) {
        Map<Structure, Boolean> chunk = known.computeIfAbsent(pos.toLong(), k -> new ConcurrentHashMap<>());
        starts.forEach((structure, start) -> chunk.put(structure, start.isValid()));
    }

    public void incrementReference(ChunkPos pos, Structure structure) {
        known.computeIfAbsent(pos.toLong(), k -> new ConcurrentHashMap<>()).put(structure, true);
    }
}
