// Stand-in for Minecraft's StructurePiecesBuilder (net.minecraft.world.level.levelgen.structure.pieces): collects pieces during generation.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Unlike Minecraft's builder, this stub cannot shift its collected pieces vertically, so it offers
 * no below-sea-level or within-height moves.
 */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) {
        pieces.add(piece);
    }

    public StructurePiece findCollisionPiece(BoundingBox box) {
        for (StructurePiece piece : pieces) if (piece.getBoundingBox().intersects(box)) return piece;
        return null;
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    public void clear() {
        pieces.clear();
    }

    public BoundingBox getBoundingBox() {
        return BoundingBox.encapsulatingBoxes(pieces.stream().map(StructurePiece::getBoundingBox).toList())
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }

    public PiecesContainer build() {
        return new PiecesContainer(pieces);
    }
}
