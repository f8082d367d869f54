// Stand-in for Minecraft's ChunkPos (net.minecraft.world.level): a 16x16 column coordinate, packable into a long.
package net.minecraft.world.level;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    public ChunkPos(long packed) { this((int) packed, (int) (packed >> 32)); }

    public static ChunkPos minFromRegion(int regionX, int regionZ) { return new ChunkPos(regionX << 5, regionZ << 5); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public static long asLong(BlockPos pos) { return asLong(pos.getX() >> 4, pos.getZ() >> 4); }

    public static int getX(long packed) { return (int) packed; }

    public static int getZ(long packed) { return (int) (packed >> 32); }

    public long toLong() { return asLong(x, z); }

    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }
    public int getMiddleBlockX() { return (x << 4) + 7; }
    public int getMiddleBlockZ() { return (z << 4) + 7; }
    public int getBlockX(int offset) { return (x << 4) + offset; }
    public int getBlockZ(int offset) { return (z << 4) + offset; }
    public int getRegionX() { return x >> 5; }
    public int getRegionZ() { return z >> 5; }

    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }
    public BlockPos getMiddleBlockPosition(int y) { return new BlockPos(getMiddleBlockX(), y, getMiddleBlockZ()); }
    public BlockPos getBlockAt(int offsetX, int y, int offsetZ) { return new BlockPos(getBlockX(offsetX), y, getBlockZ(offsetZ)); }

    public int getChessboardDistance(ChunkPos other) { return getChessboardDistance(other.x, other.z); }

    public int getChessboardDistance(int otherX, int otherZ) { return Math.max(Math.abs(x - otherX), Math.abs(z - otherZ)); }

    public int distanceSquared(ChunkPos other) {
        int dx = x - other.x, dz = z - other.z;
        return dx * dx + dz * dz;
    }

    public static Stream<ChunkPos> rangeClosed(ChunkPos center, int radius) {
        return rangeClosed(new ChunkPos(center.x - radius, center.z - radius), new ChunkPos(center.x + radius, center.z + radius));
    }

    /**
     * Collects every position into the stream before returning it, with x in the outer loop and z
     * varying fastest. Minecraft's ChunkPos produces the positions lazily instead.
     */
    public static Stream<ChunkPos> rangeClosed(ChunkPos from, ChunkPos to) {
        int minX = Math.min(from.x, to.x), maxX = Math.max(from.x, to.x);
        int minZ = Math.min(from.z, to.z), maxZ = Math.max(from.z, to.z);
        Stream.Builder<ChunkPos> builder = Stream.builder();
        for (int cx = minX; cx <= maxX; cx++) for (int cz = minZ; cz <= maxZ; cz++) builder.add(new ChunkPos(cx, cz));
        return builder.build();
    }

    @Override
    public boolean equals(Object other) { return other instanceof ChunkPos pos && pos.x == x && pos.z == z; }

    /**
     * The hash is 31 * x + z here, while Minecraft's ChunkPos mixes both coordinates with a
     * multiply-and-xor formula, so the hash values differ.
     */
    @Override
    public int hashCode() { return 31 * x + z; }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
