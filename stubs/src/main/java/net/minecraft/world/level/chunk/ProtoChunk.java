// Stand-in for Minecraft's ProtoChunk (net.minecraft.world.level.chunk): a chunk still being generated.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        super(pos, heightAccessor.getMinBuildHeight(), heightAccessor.getHeight());
    }

    public ProtoChunk(ChunkPos pos, int minBuildHeight, int height) {
        super(pos, minBuildHeight, height);
    }
}
