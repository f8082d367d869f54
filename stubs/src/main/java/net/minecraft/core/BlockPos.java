// Stand-in for Minecraft's BlockPos (net.minecraft.core): immutable integer block coordinates with real packing and iteration.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1;
    private static final long MASK_Y = (1L << BITS_Y) - 1;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_XZ;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i pos) {
        this(pos.getX(), pos.getY(), pos.getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Position pos) {
        return containing(pos.x(), pos.y(), pos.z());
    }

    public static long offset(long packed, Direction direction) {
        return offset(packed, direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public static long offset(long packed, int dx, int dy, int dz) {
        return asLong(getX(packed) + dx, getY(packed) + dy, getZ(packed) + dz);
    }

    public static int getX(long packed) { return (int) (packed << 64 - SHIFT_X - BITS_XZ >> 64 - BITS_XZ); }
    public static int getY(long packed) { return (int) (packed << 64 - BITS_Y >> 64 - BITS_Y); }
    public static int getZ(long packed) { return (int) (packed << 64 - SHIFT_Z - BITS_XZ >> 64 - BITS_XZ); }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & MASK_XZ) << SHIFT_X | ((long) y & MASK_Y) | ((long) z & MASK_XZ) << SHIFT_Z;
    }

    public static long getFlatIndex(long packed) {
        return packed & ~15L;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(double dx, double dy, double dz) {
        return containing(getX() + dx, getY() + dy, getZ() + dz);
    }

    public Vec3 getCenter() { return Vec3.atCenterOf(this); }
    public Vec3 getBottomCenter() { return Vec3.atBottomCenterOf(this); }

    @Override public BlockPos offset(Vec3i other) { return offset(other.getX(), other.getY(), other.getZ()); }
    @Override public BlockPos subtract(Vec3i other) { return offset(-other.getX(), -other.getY(), -other.getZ()); }
    @Override public BlockPos multiply(int factor) { return new BlockPos(getX() * factor, getY() * factor, getZ() * factor); }
    @Override public BlockPos above() { return relative(Direction.UP); }
    @Override public BlockPos above(int n) { return relative(Direction.UP, n); }
    @Override public BlockPos below() { return relative(Direction.DOWN); }
    @Override public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    @Override public BlockPos north() { return relative(Direction.NORTH); }
    @Override public BlockPos north(int n) { return relative(Direction.NORTH, n); }
    @Override public BlockPos south() { return relative(Direction.SOUTH); }
    @Override public BlockPos south(int n) { return relative(Direction.SOUTH, n); }
    @Override public BlockPos west() { return relative(Direction.WEST); }
    @Override public BlockPos west(int n) { return relative(Direction.WEST, n); }
    @Override public BlockPos east() { return relative(Direction.EAST); }
    @Override public BlockPos east(int n) { return relative(Direction.EAST, n); }
    @Override public BlockPos relative(Direction direction) { return relative(direction, 1); }

    @Override
    public BlockPos relative(Direction direction, int n) {
        return offset(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n);
    }

    @Override
    public BlockPos relative(Direction.Axis axis, int n) {
        return offset(axis == Direction.Axis.X ? n : 0, axis == Direction.Axis.Y ? n : 0, axis == Direction.Axis.Z ? n : 0);
    }

    @Override
    public BlockPos cross(Vec3i o) {
        return new BlockPos(getY() * o.getZ() - getZ() * o.getY(), getZ() * o.getX() - getX() * o.getZ(),
                getX() * o.getY() - getY() * o.getX());
    }

    public BlockPos atY(int y) { return new BlockPos(getX(), y, getZ()); }

    public BlockPos immutable() { return this; }

    public MutableBlockPos mutable() { return new MutableBlockPos(getX(), getY(), getZ()); }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /** Iterates x fastest, then y, then z; every element is a fresh immutable position. */
    public static Iterable<BlockPos> betweenClosed(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        long sizeX = maxX - minX + 1L;
        long sizeY = maxY - minY + 1L;
        long total = sizeX * sizeY * (maxZ - minZ + 1L);
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                int x = (int) (i % sizeX);
                int y = (int) (i / sizeX % sizeY);
                int z = (int) (i / sizeX / sizeY);
                // Every step builds a new BlockPos, so callers may store elements directly.
                // Minecraft's betweenClosed hands back one MutableBlockPos that is moved on each
                // step, so code there must call immutable() before keeping a position, and code
                // that only works here because of fresh objects will break in the game.
                return new BlockPos(minX + x, minY + y, minZ + z);
            }
        };
    }

    public static Stream<BlockPos> betweenClosedStream(BlockPos a, BlockPos b) {
        return StreamSupport.stream(betweenClosed(a, b).spliterator(), false);
    }

    public static Stream<BlockPos> betweenClosedStream(AABB box) {
        return betweenClosedStream(containing(box.minX, box.minY, box.minZ), containing(box.maxX, box.maxY, box.maxZ));
    }

    public static Stream<BlockPos> betweenClosedStream(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return StreamSupport.stream(betweenClosed(minX, minY, minZ, maxX, maxY, maxZ).spliterator(), false);
    }

    /** Positions within a Manhattan distance, nearest first. */
    public static Iterable<BlockPos> withinManhattan(BlockPos center, int rx, int ry, int rz) {
        List<BlockPos> result = new ArrayList<>();
        // The whole box is collected into a list and sorted by Manhattan distance before anything
        // is returned, and each element is a fresh position. Minecraft produces the same positions
        // lazily through one reused MutableBlockPos. Since List.sort is stable, positions at equal
        // distance keep the x-fastest, then y, then z order of betweenClosed.
        for (BlockPos pos : betweenClosed(center.offset(-rx, -ry, -rz), center.offset(rx, ry, rz))) result.add(pos);
        result.sort((p, q) -> Integer.compare(p.distManhattan(center), q.distManhattan(center)));
        return result;
    }

    public static Stream<BlockPos> withinManhattanStream(BlockPos center, int rx, int ry, int rz) {
        return StreamSupport.stream(withinManhattan(center, rx, ry, rz).spliterator(), false);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this(Mth.floor(x), Mth.floor(y), Mth.floor(z));
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
        }

        @Override
        public BlockPos multiply(int factor) {
            return new BlockPos(getX() * factor, getY() * factor, getZ() * factor);
        }

        @Override
        public BlockPos relative(Direction direction, int n) {
            return new BlockPos(getX() + direction.getStepX() * n, getY() + direction.getStepY() * n,
                    getZ() + direction.getStepZ() * n);
        }

        @Override
        public BlockPos relative(Direction.Axis axis, int n) {
            return offset(axis == Direction.Axis.X ? n : 0, axis == Direction.Axis.Y ? n : 0, axis == Direction.Axis.Z ? n : 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            super.setX(x);
            super.setY(y);
            super.setZ(z);
            return this;
        }

        public MutableBlockPos set(double x, double y, double z) { return set(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }
        public MutableBlockPos set(Vec3i pos) { return set(pos.getX(), pos.getY(), pos.getZ()); }
        public MutableBlockPos set(long packed) { return set(getX(packed), getY(packed), getZ(packed)); }

        public MutableBlockPos setWithOffset(Vec3i pos, int dx, int dy, int dz) {
            return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
        }

        public MutableBlockPos setWithOffset(Vec3i pos, Direction direction) {
            return setWithOffset(pos, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }

        public MutableBlockPos setWithOffset(Vec3i pos, Vec3i offset) {
            return setWithOffset(pos, offset.getX(), offset.getY(), offset.getZ());
        }

        public MutableBlockPos move(Direction direction) { return move(direction, 1); }

        public MutableBlockPos move(Direction direction, int n) {
            return move(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n);
        }

        public MutableBlockPos move(int dx, int dy, int dz) { return set(getX() + dx, getY() + dy, getZ() + dz); }
        public MutableBlockPos move(Vec3i offset) { return move(offset.getX(), offset.getY(), offset.getZ()); }

        public MutableBlockPos clamp(Direction.Axis axis, int min, int max) {
            return switch (axis) {
                case X -> set(Mth.clamp(getX(), min, max), getY(), getZ());
                case Y -> set(getX(), Mth.clamp(getY(), min, max), getZ());
                case Z -> set(getX(), getY(), Mth.clamp(getZ(), min, max));
            };
        }

        @Override public MutableBlockPos setX(int x) { super.setX(x); return this; }
        @Override public MutableBlockPos setY(int y) { super.setY(y); return this; }
        @Override public MutableBlockPos setZ(int z) { super.setZ(z); return this; }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this);
        }
    }
}
