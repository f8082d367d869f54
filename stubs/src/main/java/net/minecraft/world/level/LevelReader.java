// Stand-in for Minecraft's LevelReader (net.minecraft.world.level): chunk, height, sky and brightness queries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends CollisionGetter {
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);

    boolean hasChunk(int x, int z);

    int getHeight(Heightmap.Types type, int x, int z);

    RegistryAccess registryAccess();

    boolean isClientSide();

    int getSeaLevel();

    default ChunkAccess getChunk(int x, int z, ChunkStatus status) { return getChunk(x, z, status, true); }

    default ChunkAccess getChunk(int x, int z) { return getChunk(x, z, ChunkStatus.FULL, true); }

    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Nothing that blocks motion (or holds fluid) above the position. */
    default boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    /**
     * Always 0 here, so the sky never darkens; Minecraft's Level derives it from time of day, rain
     * and thunder.
     */
    default int getSkyDarken() { return 0; }

    /** Sky light (15 under open sky, minus the darkening) or the block's own light, whichever is larger. */
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        // Light does not spread in this stub: a covered block gets only its own emission, whereas
        // Minecraft reads propagated light from its light engine.
        int sky = canSeeSky(pos) ? Math.max(0, 15 - skyDarken) : 0;
        return Math.max(sky, getBlockState(pos).getLightEmission());
    }

    default int getMaxLocalRawBrightness(BlockPos pos) { return getRawBrightness(pos, getSkyDarken()); }

    default boolean hasChunkAt(int x, int z) { return hasChunk(x >> 4, z >> 4); }

    default boolean hasChunkAt(BlockPos pos) { return hasChunkAt(pos.getX(), pos.getZ()); }

    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        return hasChunksAt(from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ());
    }

    default boolean hasChunksAt(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return maxY >= getMinBuildHeight() && minY < getMaxBuildHeight() && hasChunksAt(minX, minZ, maxX, maxZ);
    }

    default boolean hasChunksAt(int minX, int minZ, int maxX, int maxZ) {
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++)
                if (!hasChunk(cx, cz)) return false;
        return true;
    }

    default boolean containsAnyLiquid(AABB box) {
        int minX = (int) Math.floor(box.minX), maxX = (int) Math.ceil(box.maxX);
        int minY = (int) Math.floor(box.minY), maxY = (int) Math.ceil(box.maxY);
        int minZ = (int) Math.floor(box.minZ), maxZ = (int) Math.ceil(box.maxZ);
        for (int x = minX; x < maxX; x++) for (int y = minY; y < maxY; y++) for (int z = minZ; z < maxZ; z++)
            if (!getFluidState(new BlockPos(x, y, z)).isEmpty()) return true;
        return false;
    }
}
