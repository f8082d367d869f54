// Stand-in for Minecraft's WorldGenContext (net.minecraft.world.level.chunk.status): one level's generator plus the chunks in generation, driving them through the statuses.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;

/**
 * Generation dependencies: references need starts within 8 chunks, features need noise within 1 chunk (and write
 * into those neighbours), and a chunk is promoted to FULL only once every neighbour within 1 chunk has its features.
 */
public final class WorldGenContext {
    public static final int REFERENCE_RADIUS = 8;

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final ChunkGeneratorStructureState structureState;
    private final StructureManager structureManager;
    private final Map<Long, ProtoChunk> protoChunks = new HashMap<>();
    /** Promoted chunks, kept so later regions read them instead of regenerating. */
    private final Map<Long, LevelChunk> finished = new HashMap<>();

    public WorldGenContext(ServerLevel level, ChunkGenerator generator, ChunkGeneratorStructureState structureState,
            StructureManager structureManager) {
        this.level = level;
        this.generator = generator;
        this.structureState = structureState;
        this.structureManager = structureManager;
    }

    public ServerLevel level() { return level; }
    public ChunkGenerator generator() { return generator; }
    public ChunkGeneratorStructureState structureState() { return structureState; }
    public StructureManager structureManager() { return structureManager; }

    /** Generates the chunk through every status and returns it as a level chunk (not yet added to the level). */
    public synchronized LevelChunk generateFull(int x, int z) {
        LevelChunk existing = finished.get(ChunkPos.asLong(x, z));
        if (existing != null) return existing;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) ensure(x + dx, z + dz, ChunkStatus.FEATURES);
        ProtoChunk proto = protoChunks.remove(ChunkPos.asLong(x, z));
        LevelChunk chunk = new LevelChunk(level, proto);
        chunk.setPersistedStatus(ChunkStatus.FULL);
        finished.put(ChunkPos.asLong(x, z), chunk);
        return chunk;
    }

    /** Brings the chunk in generation up to at least the given status. */
    public synchronized ChunkAccess ensure(int x, int z, ChunkStatus target) {
        ProtoChunk chunk = protoChunks.computeIfAbsent(ChunkPos.asLong(x, z),
                k -> new ProtoChunk(new ChunkPos(x, z), level.getMinBuildHeight(), level.getHeight()));
        if (!chunk.getPersistedStatus().isOrAfter(ChunkStatus.STRUCTURE_STARTS) && target.isOrAfter(ChunkStatus.STRUCTURE_STARTS)) {
            if (structureState != null)
                generator.createStructures(level.registryAccess(), structureState, structureManager, chunk, level.getStructureManager());
            chunk.setPersistedStatus(ChunkStatus.STRUCTURE_STARTS);
        }
        if (!chunk.getPersistedStatus().isOrAfter(ChunkStatus.STRUCTURE_REFERENCES) && target.isOrAfter(ChunkStatus.STRUCTURE_REFERENCES)) {
            WorldGenRegion region = region(x, z, REFERENCE_RADIUS, ChunkStatus.STRUCTURE_STARTS, chunk);
            generator.createReferences(region, structureManager.forWorldGenRegion(region), chunk);
            chunk.setPersistedStatus(ChunkStatus.STRUCTURE_REFERENCES);
        }
        if (!chunk.getPersistedStatus().isOrAfter(ChunkStatus.BIOMES) && target.isOrAfter(ChunkStatus.BIOMES)) {
            generator.createBiomes(chunk, level.getChunkSource().randomState());
            chunk.setPersistedStatus(ChunkStatus.BIOMES);
        }
        if (!chunk.getPersistedStatus().isOrAfter(ChunkStatus.NOISE) && target.isOrAfter(ChunkStatus.NOISE)) {
            generator.fillFromNoise(chunk, level.getChunkSource().randomState());
            chunk.setPersistedStatus(ChunkStatus.CARVERS);
        }
        if (!chunk.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES) && target.isOrAfter(ChunkStatus.FEATURES)) {
            WorldGenRegion region = region(x, z, 1, ChunkStatus.CARVERS, chunk);
            generator.applyBiomeDecoration(region, chunk, structureManager.forWorldGenRegion(region));
            chunk.setPersistedStatus(ChunkStatus.FEATURES);
        }
        return chunk;
    }

    /** A region of chunks around (x, z), each brought to at least {@code neighbourStatus}; the centre is used as is. */
    private WorldGenRegion region(int x, int z, int radius, ChunkStatus neighbourStatus, ProtoChunk center) {
        List<ChunkAccess> chunks = new ArrayList<>();
        for (int dz = -radius; dz <= radius; dz++) for (int dx = -radius; dx <= radius; dx++) {
            if (dx == 0 && dz == 0) {
                chunks.add(center);
                continue;
            }
            LevelChunk done = level.getChunkNow(x + dx, z + dz);
            if (done == null) done = finished.get(ChunkPos.asLong(x + dx, z + dz));
            chunks.add(done != null ? done : ensure(x + dx, z + dz, neighbourStatus));
        }
        return new WorldGenRegion(level, chunks, center, 1);
    }
}
