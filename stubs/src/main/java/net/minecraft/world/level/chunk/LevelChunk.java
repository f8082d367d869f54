// Stand-in for Minecraft's LevelChunk (net.minecraft.world.level.chunk): a finished chunk that belongs to a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinBuildHeight(), level.getHeight());
        this.level = level;
        setPersistedStatus(net.minecraft.world.level.chunk.status.ChunkStatus.FULL);
    }

    /** Promotes a generated chunk: copies blocks, biomes, block entities and structure data. */
    public LevelChunk(Level level, ProtoChunk proto) {
        this(level, proto.getPos());
        // Heightmaps are dropped here and rebuilt when first asked for; Minecraft copies the proto
        // chunk's heightmap data into the level chunk.
        copyBlocksFrom(proto);
        proto.getBlockEntities().values().forEach(blockEntity -> {
            blockEntity.setLevel(level);
            setBlockEntity(blockEntity);
        });
        setAllStarts(proto.getAllStarts());
        setAllReferences(proto.getAllReferences());
        copyBiomesFrom(proto);
    }

    private void copyBiomesFrom(ChunkAccess other) {
        int baseY = other.getMinBuildHeight() >> 2;
        for (int y = 0; y < other.getHeight() >> 2; y++) for (int z = 0; z < 4; z++) for (int x = 0; x < 4; x++)
            setNoiseBiome(x, baseY + y, z, other.getNoiseBiome(x, baseY + y, z));
    }

    public Level getLevel() { return level; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
