// Stand-in for Minecraft's Shapes (net.minecraft.world.phys.shapes): builds and combines box-list shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final VoxelShape INFINITY = new VoxelShape(List.of(AABB.INFINITE));

    private Shapes() {
    }

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (maxX - minX < 1.0E-7 || maxY - minY < 1.0E-7 || maxZ - minZ < 1.0E-7) return EMPTY;
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape create(AABB box) {
        return create(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    /**
     * This only joins the two box lists, so overlapping or repeated boxes stay as given, while the
     * public class merges both shapes into one voxel grid.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        boxes.addAll(second.toAabbs());
        return new VoxelShape(boxes);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape result = first;
        for (VoxelShape other : others) result = or(result, other);
        return result;
    }

    /** Combines two shapes by rasterising them onto the grid formed by all their box edges. */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        // The public class throws IllegalArgumentException when op.apply(false, false) is true,
        // but this stub has no such check and tests only the cells between the shapes' own edges.
        if (op == BooleanOp.OR) return or(first, second);
        TreeSet<Double> xs = new TreeSet<>();
        TreeSet<Double> ys = new TreeSet<>();
        TreeSet<Double> zs = new TreeSet<>();
        for (VoxelShape shape : List.of(first, second)) {
            for (AABB b : shape.toAabbs()) {
                xs.add(b.minX); xs.add(b.maxX);
                ys.add(b.minY); ys.add(b.maxY);
                zs.add(b.minZ); zs.add(b.maxZ);
            }
        }
        Double[] x = xs.toArray(Double[]::new);
        Double[] y = ys.toArray(Double[]::new);
        Double[] z = zs.toArray(Double[]::new);
        List<AABB> result = new ArrayList<>();
        for (int i = 0; i + 1 < x.length; i++) {
            for (int j = 0; j + 1 < y.length; j++) {
                for (int k = 0; k + 1 < z.length; k++) {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    if (op.apply(inside(first, cx, cy, cz), inside(second, cx, cy, cz))) {
                        result.add(new AABB(x[i], y[j], z[k], x[i + 1], y[j + 1], z[k + 1]));
                    }
                }
            }
        }
        return result.isEmpty() ? EMPTY : new VoxelShape(result);
    }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        return !join(first, second, op).isEmpty();
    }

    private static boolean inside(VoxelShape shape, double x, double y, double z) {
        for (AABB b : shape.toAabbs()) if (b.contains(x, y, z)) return true;
        return false;
    }
}
