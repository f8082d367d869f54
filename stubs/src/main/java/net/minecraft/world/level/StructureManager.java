// Stand-in for Minecraft's StructureManager (net.minecraft.world.level): level-scoped access to structure starts and references.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class StructureManager {
    private final LevelAccessor level;
    private final StructureCheck structureCheck;

    public StructureManager(LevelAccessor level, StructureCheck structureCheck) {
        this.level = level;
        this.structureCheck = structureCheck;
    }

    /**
     * No check that the region belongs to this manager's level here, unlike Minecraft, which
     * throws IllegalStateException on a mismatch.
     */
    public StructureManager forWorldGenRegion(WorldGenRegion region) {
        return new StructureManager(region, structureCheck);
    }

    public StructureCheck structureCheck() {
        return structureCheck;
    }

    public StructureStart getStartForStructure(SectionPos sectionPos, Structure structure, ChunkAccess chunk) {
        return chunk.getStartForStructure(structure);
    }

    public void setStartForStructure(SectionPos sectionPos, Structure structure, StructureStart start, ChunkAccess chunk) {
        chunk.setStartForStructure(structure, start);
        if (structureCheck != null) structureCheck.onStructureLoad(chunk.getPos(), Map.of(structure, start));
    }

    public void addReferenceForStructure(SectionPos sectionPos, Structure structure, long startChunk, ChunkAccess chunk) {
        chunk.addReferenceForStructure(structure, startChunk);
    }

    /** Valid starts referenced from the chunk, for structures accepted by the predicate. */
    public List<StructureStart> startsForStructure(ChunkPos chunkPos, Predicate<Structure> filter) {
        ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.STRUCTURE_REFERENCES);
        List<StructureStart> starts = new ArrayList<>();
        for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
            if (!filter.test(entry.getKey())) continue;
            for (long startChunk : entry.getValue().toLongArray()) {
                ChunkPos startPos = new ChunkPos(startChunk);
                StructureStart start = level.getChunk(startPos.x, startPos.z, ChunkStatus.STRUCTURE_STARTS)
                        .getStartForStructure(entry.getKey());
                if (start != null && start.isValid()) starts.add(start);
            }
        }
        return starts;
    }

    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        return level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.STRUCTURE_REFERENCES).getAllReferences();
    }

    /** The start of the given structure whose pieces contain the position, or the invalid start. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> s == structure))
            if (start.getPieceContainer().isInsidePiece(pos)) return start;
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> s == structure))
            if (start.getBoundingBox().isInside(pos)) return start;
        return StructureStart.INVALID_START;
    }

    public boolean hasAnyStructureAt(BlockPos pos) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> true))
            if (start.getBoundingBox().isInside(pos)) return true;
        return false;
    }

    public StructureCheckResult checkStructurePresence(ChunkPos pos, Structure structure, StructurePlacement placement,
            boolean skipKnownStructures) {
        return structureCheck.checkStart(pos, structure, placement, skipKnownStructures);
    }
}
