// Stand-in for Minecraft's ServerChunkCache (net.minecraft.server.level): the level's generator, random state and loaded chunks.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    @Nullable private ChunkGenerator generator;
    private RandomState randomState;
    @Nullable private ChunkGeneratorStructureState structureState;

    public ServerChunkCache(ServerLevel level, @Nullable ChunkGenerator generator, RandomState randomState,
            @Nullable ChunkGeneratorStructureState structureState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.structureState = structureState;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Nullable
    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    @Nullable
    public ChunkGeneratorStructureState getGeneratorState() {
        return structureState;
    }

    /**
     * Minecraft fixes a level's generator when its chunk cache is built, but here the generator,
     * random state and structure state can be swapped afterwards.
     */
    public void setGenerator(ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState) {
        this.generator = generator;
        this.randomState = randomState;
        this.structureState = structureState;
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunkNow(x, z);
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return load ? level.getChunk(x, z) : level.getChunkNow(x, z);
    }

}
