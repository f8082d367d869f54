/*
 * Decides whether a custom building's footprint, padded by a clearance margin, would collide with
 * structures the world generator would place nearby, and returns a readable description of the
 * first clash or null. hallSiteAllowed only checks while withHallSiteChecks has bound a level to
 * the current thread; with no level bound it allows the site. structureConflict lists candidate
 * chunks for each structure set around the footprint and predicts each structure's bounds by
 * running its placement or generation logic. Predictions are kept per level in a bounded LRU
 * cache, which is cleared when tags reload or the server stops. Predictions run with the thread
 * binding cleared, so generation started while predicting does not re-enter the check.
 */
package com.altarel.eternalcultivation.sect;

import com.mojang.logging.LogUtils;
import com.altarel.eternalcultivation.compat.LostCitiesBuildingSpace;
import com.altarel.eternalcultivation.progression.DiscoveryStructure;
import com.altarel.eternalcultivation.progression.MemoryCourtStructure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class StructureSiteCheck {
    /**
     * CLEARANCE is in blocks and pads the building box on every side, Y included. SEARCH_CHUNKS is
     * in chunks and widens the search window beyond the padded box.
     */
    public static final int CLEARANCE = 8, SEARCH_CHUNKS = 12;
    /**
     * Weak keys let an unloaded level's cache be collected. Every access goes through the
     * synchronized cache and clearCache methods.
     */
    private static final Map<ServerLevel, PredictionCache> CACHES = new WeakHashMap<>();
    /**
     * Holds the level whose hall sites are being checked on this thread; null means checks are
     * off.
     */
    private static final ThreadLocal<ServerLevel> HALL_SITE_LEVEL = new ThreadLocal<>();
    /**
     * Distinct exception class and message pairs already logged, so a repeating failure warns only
     * once.
     */
    private static final Set<String> SITE_FAILURES = ConcurrentHashMap.newKeySet();

    private StructureSiteCheck() {}
    /**
     * Runs work with level bound to this thread, then restores whatever was bound before, even if
     * work throws, so nested calls unwind correctly. Passing null turns checks off for the
     * duration.
     */
    public static <T> T withHallSiteChecks(ServerLevel level, Supplier<T> work) {
        ServerLevel before = HALL_SITE_LEVEL.get();
        if (level == null) {
            HALL_SITE_LEVEL.remove();
        } else {
            HALL_SITE_LEVEL.set(level);
        }
        try {
            return work.get();
        } finally {
            if (before == null) HALL_SITE_LEVEL.remove();
            else HALL_SITE_LEVEL.set(before);
        }
    }

    public static boolean hallSiteAllowed(SectStructures.Hall hall, Structure.GenerationContext context,
            Structure.GenerationStub stub) {
        // No bound level means the caller did not ask for checks, so the site is accepted without
        // any lookup.
        ServerLevel level = HALL_SITE_LEVEL.get();
        if (level == null) return true;
        // Wraps the stub's pieces in a throwaway start at reference count 0 so conflict can
        // measure them like a real start.
        StructureStart candidate = new StructureStart(
                hall,
                context.chunkPos(),
                0,
                stub.getPiecesBuilder().build());
        // A stub with no pieces is not valid, so conflict returns null and the site passes; other
        // failures land in the catch below.
        try {
            return conflict(level, candidate, context.heightAccessor()) == null;
        } catch (RuntimeException exception) {
            String key = exception.getClass().getName() + ":" + exception.getMessage();
            // At most 32 distinct keys are ever recorded, which caps both the warnings and the
            // set's size.
            if (SITE_FAILURES.size() < 32 && SITE_FAILURES.add(key)) {
                LogUtils.getLogger().warn(
                        "Could not verify cultivation hall site at {}",
                        context.chunkPos(),
                        exception);
            }
            // A site that cannot be verified is rejected rather than allowed.
            return false;
        }
    }

    /**
     * Tag changes can change which biomes a structure accepts, so cached predictions are dropped.
     */
    @SubscribeEvent
    public static void tagsUpdated(TagsUpdatedEvent event) { clearCache(); }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { clearCache(); }

    private static synchronized void clearCache() { CACHES.clear(); }

    /**
     * Only these five structure types are checked; conflict passes any other structure through.
     */
    public static boolean isCustomBuilding(Structure structure) {
        return structure instanceof SectStructures.Hall
                || structure instanceof JadeSpringStructure
                || structure instanceof GuardianSanctumStructure
                || structure instanceof MemoryCourtStructure
                || structure instanceof DiscoveryStructure;
    }

    /**
     * Returns null when there is no clash, or a description of the first clash found.
     */
    public static String conflict(ServerLevel level, StructureStart candidate, LevelHeightAccessor height) {
        if (!candidate.isValid() || !isCustomBuilding(candidate.getStructure())) return null;
        BoundingBox buildingBounds = physicalBounds(candidate).inflatedBy(CLEARANCE);
        // The Lost Cities test runs only when that mod is loaded and is given the same padded box
        // as the structure scan.
        if (ModList.get().isLoaded("lostcities")
                && !LostCitiesBuildingSpace.isClear(level, buildingBounds))
            return "Lost Cities building, street or transport corridor";
        return structureConflict(level, candidate, height);
    }

    /**
     * Expects a start with at least one piece, since physicalBounds throws on an empty start.
     * conflict guarantees this through its isValid check.
     */
    public static String structureConflict(ServerLevel level, StructureStart candidate, LevelHeightAccessor height) {
        BoundingBox buildingBounds = physicalBounds(candidate).inflatedBy(CLEARANCE);
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        PredictionCache cache = cache(level, state);
        // Shifting by 4 turns block coordinates into chunk coordinates, rounding toward negative
        // infinity. For example, a padded minX of 100 gives chunk 6 and a window edge of -6, and a
        // minX of -1 gives chunk -1.
        int minX = (buildingBounds.minX() >> 4) - SEARCH_CHUNKS;
        int maxX = (buildingBounds.maxX() >> 4) + SEARCH_CHUNKS;
        int minZ = (buildingBounds.minZ() >> 4) - SEARCH_CHUNKS;
        int maxZ = (buildingBounds.maxZ() >> 4) + SEARCH_CHUNKS;
        for (Holder<StructureSet> setHolder : state.possibleStructureSets()) {
            StructureSet structureSet = setHolder.value();
            // Marks the set that could place the candidate itself, so the candidate's own chunk is
            // not reported as a clash with itself.
            boolean sameSet = structureSet.structures().stream()
                    .anyMatch(entry -> entry.structure().value() == candidate.getStructure());
            for (ChunkPos position : candidates(state, structureSet.placement(), minX, minZ, maxX, maxZ)) {
                if (sameSet && position.equals(candidate.getChunkPos())) continue;
                // Every entry of the set is tested at each position, not only the one the set's
                // weighted pick would choose.
                for (StructureSet.StructureSelectionEntry entry : structureSet.structures()) {
                    Structure structure = entry.structure().value();
                    if (!SectWorldgen.allowsStructure(structure, level.dimension())) continue;
                    // A prediction depends only on structure and chunk, so it is reused across
                    // different candidate buildings. An empty result is cached too.
                    Optional<BoundingBox> predicted = cache.get(
                            new PredictionKey(structure, position),
                            () -> predictBounds(level, structure, position, height));
                    // A hall against a non-hall structure needs a full 3D overlap. Every other
                    // pairing counts a clash when the X/Z footprints overlap at any height.
                    boolean intersects = predicted.isPresent()
                            && (candidate.getStructure() instanceof SectStructures.Hall
                            && !(structure instanceof SectStructures.Hall)
                            ? buildingBounds.intersects(predicted.get())
                            : predicted.isPresent() && overlaps(buildingBounds, predicted.get()));
                    // The first clash ends the scan, so the order of the structure sets decides
                    // which clash is reported.
                    if (intersects)
                        return registry.getKey(structure) + " at " + position.x + "," + position.z;
                }
            }
        }
        return null;
    }

    /**
     * Clears the thread's hall-site binding while predicting, so a hall generated for prediction
     * is not checked against its own surroundings.
     */
    public static Optional<BoundingBox> predictBounds(ServerLevel level, Structure structure, ChunkPos position,
            LevelHeightAccessor height) {
        return withHallSiteChecks(null, () -> predictBoundsUnscoped(level, structure, position, height));
    }

    private static Optional<BoundingBox> predictBoundsUnscoped(ServerLevel level, Structure structure,
            ChunkPos position, LevelHeightAccessor height) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        // Builds a fresh accessor from the caller's height range, so predictions use that range
        // rather than the level's own.
        LevelHeightAccessor intendedHeight = LevelHeightAccessor.create(
                height.getMinBuildHeight(), height.getHeight());
        // Halls report their own site envelope instead of generated pieces.
        if (structure instanceof SectStructures.Hall hall) {
            Structure.GenerationContext context = new Structure.GenerationContext(
                    level.registryAccess(), generator, generator.getBiomeSource(), state.randomState(),
                    level.getStructureManager(), level.getSeed(), position, intendedHeight, structure.biomes()::contains);
            return hall.siteEnvelope(context);
        }
        // Known meteorite structures: check only placement validity, then apply a fixed
        // radius around the chunk spanning the full build height.
        int meteoriteRadius = fixedMeteoriteRange(structure);
        if (meteoriteRadius > 0) {
            Structure.GenerationContext context = new Structure.GenerationContext(
                    level.registryAccess(), generator, generator.getBiomeSource(), state.randomState(),
                    level.getStructureManager(), level.getSeed(), position, intendedHeight,
                    structure.biomes()::contains);
            if (structure.findValidGenerationPoint(context).isEmpty()) return Optional.empty();
            // For example, chunk (2,3) with radius 64 spans X from 32-64=-32 to 47+64=111 and
            // covers the whole build height.
            return Optional.of(new BoundingBox(
                    position.getMinBlockX() - meteoriteRadius, height.getMinBuildHeight(),
                    position.getMinBlockZ() - meteoriteRadius,
                    position.getMaxBlockX() + meteoriteRadius, height.getMaxBuildHeight() - 1,
                    position.getMaxBlockZ() + meteoriteRadius));
        }
        // Any other structure is fully generated with reference count 0, and its pieces' union
        // becomes the prediction.
        StructureStart start = structure.generate(
                level.registryAccess(), generator, generator.getBiomeSource(), state.randomState(),
                level.getStructureManager(), level.getSeed(), position, 0, intendedHeight,
                structure.biomes()::contains);
        return start.isValid() ? Optional.of(physicalBounds(start)) : Optional.empty();
    }

    /**
     * Unions all piece boxes. orElseThrow throws NoSuchElementException when the start has no
     * pieces.
     */
    public static BoundingBox physicalBounds(StructureStart start) {
        return BoundingBox.encapsulatingBoxes(
                start.getPieces().stream().map(StructurePiece::getBoundingBox).toList()).orElseThrow();
    }

    /**
     * Returns a fixed radius in blocks only for two meteorite classes and only when the named
     * mod's version string matches exactly. Otherwise it returns 0, which sends the structure
     * through full generation.
     */
    private static int fixedMeteoriteRange(Structure structure) {
        String name = structure.getClass().getName();
        if (name.equals("appeng.worldgen.meteorite.MeteoriteStructure")
                && installedVersion("ae2", "19.2.17")) {
            return 64;
        }
        if (name.equals("com.fish_dan_.data_energistics.worldgen.meteorite.MeteoriteStructure")
                && installedVersion("data_energistics", "3.1.3")) {
            return 96;
        }
        return 0;
    }

    /**
     * False when the mod is absent or its version string differs in any way.
     */
    private static boolean installedVersion(String modId, String version) {
        return ModList.get().getModContainerById(modId)
                .map(container -> container.getModInfo().getVersion().toString().equals(version))
                .orElse(false);
    }

    /**
     * Compares only X and Z, so boxes at different heights still overlap.
     */
    public static boolean overlaps(BoundingBox left, BoundingBox right) {
        return left.intersects(right.minX(), right.minZ(), right.maxX(), right.maxZ());
    }

    /**
     * Lists the chunks in the inclusive chunk window where the placement would actually start a
     * structure.
     */
    public static List<ChunkPos> candidates(ChunkGeneratorStructureState state, StructurePlacement placement,
            int minX, int minZ, int maxX, int maxZ) {
        List<ChunkPos> positions = new ArrayList<>();
        if (placement instanceof RandomSpreadStructurePlacement spread) {
            int spacing = spread.spacing();
            // Random spread picks one potential chunk per spacing-aligned region. With spacing 32
            // and a window from -6 to 20, floorDiv gives regions -1 and 0, whose origins are
            // chunks -32 and 0.
            for (int areaX = Math.floorDiv(minX, spacing); areaX <= Math.floorDiv(maxX, spacing); areaX++)
                for (int areaZ = Math.floorDiv(minZ, spacing); areaZ <= Math.floorDiv(maxZ, spacing); areaZ++) {
                    ChunkPos position = spread.getPotentialStructureChunk(state.getLevelSeed(),
                            areaX * spacing, areaZ * spacing);
                    // A region's chosen chunk can fall outside the window, so it is bounds-checked
                    // before the placement's own structure test.
                    if (position.x >= minX && position.x <= maxX && position.z >= minZ && position.z <= maxZ
                            && placement.isStructureChunk(state, position.x, position.z))
                        positions.add(position);
                }
        } else if (placement instanceof ConcentricRingsStructurePlacement rings) {
            // The ring list can be null, so that case adds nothing.
            List<ChunkPos> ringPositions = state.getRingPositionsFor(rings);
            if (ringPositions != null) for (ChunkPos position : ringPositions)
                if (position.x >= minX && position.x <= maxX && position.z >= minZ && position.z <= maxZ
                        && placement.isStructureChunk(state, position.x, position.z)) positions.add(position);
        } else {
            // Other placement types are probed chunk by chunk. A 26-chunk-wide window makes 676
            // calls per set.
            for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++)
                if (placement.isStructureChunk(state, x, z)) positions.add(new ChunkPos(x, z));
        }
        return positions;
    }

    private static synchronized PredictionCache cache(ServerLevel level, ChunkGeneratorStructureState state) {
        PredictionCache cache = CACHES.get(level);
        // The cache is rebuilt when the generator state or registry access is a different
        // instance, compared by identity, because predictions depend on both.
        if (cache == null || cache.state != state || cache.registries != level.registryAccess()) {
            cache = new PredictionCache(state, level.registryAccess());
            CACHES.put(level, cache);
        }
        return cache;
    }

    private record PredictionKey(Structure structure, ChunkPos position) {}

    private static final class PredictionCache {
        final ChunkGeneratorStructureState state;
        final RegistryAccess registries;
        /**
         * Access order with a 4096-entry cap makes this an LRU map: reads move an entry to the
         * newest end, and the least recently used entry is evicted.
         */
        final Map<PredictionKey, Optional<BoundingBox>> entries = new LinkedHashMap<>(256, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<PredictionKey, Optional<BoundingBox>> eldest) {
                return size() > 4096;
            }
        };
        PredictionCache(ChunkGeneratorStructureState state, RegistryAccess registries) {
            this.state = state;
            this.registries = registries;
        }
        Optional<BoundingBox> get(PredictionKey key, Supplier<Optional<BoundingBox>> calculate) {
            synchronized (entries) {
                // Containment is tested separately because an empty Optional is a cached value,
                // not a miss.
                if (entries.containsKey(key)) return entries.get(key);
            }
            // The calculation runs outside the lock, so slow generation does not block other
            // lookups. Concurrent misses on the same key may each calculate, and the last put is
            // kept.
            Optional<BoundingBox> calculated = calculate.get();
            synchronized (entries) { entries.put(key, calculated); }
            return calculated;
        }
    }
}
