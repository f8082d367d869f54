// Stand-in for Minecraft's StructureStart (net.minecraft.world.level.levelgen.structure): one generated structure instance and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    public static final String INVALID_START_ID = "INVALID";
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    private final Structure structure;
    private final PiecesContainer pieceContainer;
    private final ChunkPos chunkPos;
    private int references;
    private BoundingBox cachedBoundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieceContainer;
    }

    public Structure getStructure() { return structure; }
    public ChunkPos getChunkPos() { return chunkPos; }
    public List<StructurePiece> getPieces() { return pieceContainer.pieces(); }
    public PiecesContainer getPieceContainer() { return pieceContainer; }
    public boolean isValid() { return !pieceContainer.isEmpty(); }
    public int getReferences() { return references; }
    public void addReference() { references++; }

    public BoundingBox getBoundingBox() {
        if (cachedBoundingBox == null) cachedBoundingBox = pieceContainer.calculateBoundingBox();
        return cachedBoundingBox;
    }

    /** Runs every piece that overlaps the chunk box, clipped to that box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunk) {
        if (!isValid()) return;
        // Minecraft puts the pivot at the first piece's centre x and z but at its minimum y, and
        // calls the structure's afterPlace hook after the loop. This stub uses the full centre and
        // has no such hook.
        BlockPos pivot = getPieces().get(0).getBoundingBox().getCenter();
        for (StructurePiece piece : getPieces())
            if (piece.getBoundingBox().intersects(chunkBox))
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunk, pivot);
    }
}
