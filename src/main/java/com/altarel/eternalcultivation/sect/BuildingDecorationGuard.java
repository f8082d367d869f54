/*
 * Tracks, per thread during world generation, whether a block lies within a piece of a custom
 * building so that feature placement can avoid it. begin pushes a Scope linked to the previous one
 * and close pops back to it, so scopes must close in reverse order of opening. enterFeature and
 * leaveFeature count nested feature placement for the scope's region, and protects answers true
 * only while that count is non-zero. Each scope caches per-chunk lists of structure boxes, so they
 * are built once per chunk per scope.
 */
package com.altarel.eternalcultivation.sect;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class BuildingDecorationGuard {
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    private BuildingDecorationGuard() {
    }

    public static Scope begin(final WorldGenLevel level) {
        // Levels that are not a WorldGenRegion store a null region, which later makes enterFeature
        // and protects decline every level passed to them.
        Scope scope = new Scope(CURRENT.get(), level instanceof WorldGenRegion region
                ? region : null);
        CURRENT.set(scope);
        return scope;
    }

    public static Scope enterFeature(final WorldGenLevel level) {
        Scope scope = CURRENT.get();
        // Null is returned when no scope is open or the level differs; leaveFeature accepts null,
        // so callers can pair the two calls unconditionally.
        if (scope == null || scope.region != level) {
            return null;
        }
        scope.featureDepth++;
        return scope;
    }

    public static void leaveFeature(final Scope scope) {
        if (scope != null) {
            scope.featureDepth--;
        }
    }

    public static boolean protects(final WorldGenRegion region, final BlockPos position) {
        Scope scope = CURRENT.get();
        if (scope == null || scope.region != region || scope.featureDepth == 0) {
            return false;
        }

        // Shifting right by 4 gives chunk coordinates with floor rounding, so block x -1 lands in
        // chunk -1.
        int x = position.getX() >> 4;
        int z = position.getZ() >> 4;
        // Only the 3-by-3 chunks around the region's center are checked; anything farther is
        // reported as unprotected.
        if (region.getCenter().getChessboardDistance(x, z) > 1) {
            return false;
        }

        // The key is the packed chunk position, so each chunk's boxes are computed at most once
        // per scope.
        List<BoundingBox> structures = scope.boxes.computeIfAbsent(
                ChunkPos.asLong(x, z), ignored -> bounds(region, x, z));
        for (BoundingBox structure : structures) {
            if (structure.isInside(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects boxes of custom-building pieces that overlap the chunk's 16-by-16 column; chunk (2,
     * -1), for example, spans x 32 to 47 and z -16 to -1.
     */
    private static List<BoundingBox> bounds(final WorldGenRegion region,
                                            final int chunkX,
                                            final int chunkZ) {
        List<BoundingBox> result = new ArrayList<>();
        ChunkAccess reference = region.getChunk(chunkX, chunkZ,
                ChunkStatus.STRUCTURE_REFERENCES);
        for (Map.Entry<Structure, LongSet> entry :
                reference.getAllReferences().entrySet()) {
            if (!StructureSiteCheck.isCustomBuilding(entry.getKey())) {
                continue;
            }
            for (LongIterator starts = entry.getValue().iterator();
                 starts.hasNext();) {
                ChunkPos start = new ChunkPos(starts.nextLong());
                if (!region.hasChunk(start.x, start.z)) {
                    // When a referenced start chunk is not in the region, its pieces cannot be
                    // read, so the whole chunk column at full build height is treated as
                    // protected.
                    return List.of(new BoundingBox(chunkX << 4,
                            region.getMinBuildHeight(), chunkZ << 4,
                            (chunkX << 4) + 15,
                            region.getMaxBuildHeight() - 1,
                            (chunkZ << 4) + 15));
                }
                StructureStart structure = region.getChunk(start.x, start.z,
                        ChunkStatus.STRUCTURE_STARTS).getStartForStructure(entry.getKey());
                if (structure == null || !structure.isValid()) {
                    continue;
                }
                for (StructurePiece piece : structure.getPieces()) {
                    if (piece.getBoundingBox().intersects(
                            chunkX << 4, chunkZ << 4,
                            (chunkX << 4) + 15, (chunkZ << 4) + 15)) {
                        result.add(piece.getBoundingBox());
                    }
                }
            }
        }
        // The cached list is returned as an immutable copy.
        return List.copyOf(result);
    }

    public static final class Scope implements AutoCloseable {
        private final Scope previous;
        private final WorldGenRegion region;
        private final Map<Long, List<BoundingBox>> boxes = new HashMap<>();
        /**
         * The count of feature placements currently entered; protects returns false while it is
         * zero.
         */
        private int featureDepth;

        private Scope(final Scope previous, final WorldGenRegion region) {
            this.previous = previous;
            this.region = region;
        }

        @Override
        public void close() {
            // Closing the outermost scope removes the thread-local entry instead of leaving a null
            // value set.
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }
}
