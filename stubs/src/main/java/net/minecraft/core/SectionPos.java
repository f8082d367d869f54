// Stand-in for Minecraft's SectionPos (net.minecraft.core): coordinates of a 16x16x16 chunk section.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4;
    public static final int SECTION_SIZE = 16;
    public static final int SECTION_MASK = 15;

    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(ChunkPos pos, int y) { return new SectionPos(pos.x, y, pos.z); }

    public static SectionPos of(Position pos) { return of(BlockPos.containing(pos)); }

    public static SectionPos of(long packed) { return new SectionPos(x(packed), y(packed), z(packed)); }

    public static int blockToSectionCoord(int block) { return block >> SECTION_BITS; }
    public static int blockToSectionCoord(double block) { return (int) Math.floor(block) >> SECTION_BITS; }
    public static int sectionRelative(int block) { return block & SECTION_MASK; }
    public static int sectionToBlockCoord(int section) { return section << SECTION_BITS; }
    public static int sectionToBlockCoord(int section, int offset) { return sectionToBlockCoord(section) + offset; }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public static int x(long packed) { return (int) (packed << 0 >> 42); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }

    public long asLong() { return asLong(getX(), getY(), getZ()); }

    public int x() { return getX(); }
    public int y() { return getY(); }
    public int z() { return getZ(); }

    public int minBlockX() { return sectionToBlockCoord(x()); }
    public int minBlockY() { return sectionToBlockCoord(y()); }
    public int minBlockZ() { return sectionToBlockCoord(z()); }
    public int maxBlockX() { return sectionToBlockCoord(x(), 15); }
    public int maxBlockY() { return sectionToBlockCoord(y(), 15); }
    public int maxBlockZ() { return sectionToBlockCoord(z(), 15); }

    public BlockPos origin() { return new BlockPos(minBlockX(), minBlockY(), minBlockZ()); }
    public BlockPos center() { return origin().offset(8, 8, 8); }
    public ChunkPos chunk() { return new ChunkPos(x(), z()); }

    @Override
    public SectionPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new SectionPos(x() + dx, y() + dy, z() + dz);
    }
}
