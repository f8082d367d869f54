// Stand-in for Minecraft's VoxelShape (net.minecraft.world.phys.shapes): a shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public void forAllBoxes(BoxConsumer consumer) {
        for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB result = boxes.get(0);
        for (AABB box : boxes) result = result.minmax(box);
        return result;
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB box : boxes) moved.add(box.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    public VoxelShape move(Vec3 offset) { return move(offset.x, offset.y, offset.z); }

    public VoxelShape singleEncompassing() {
        return boxes.isEmpty() ? this : new VoxelShape(List.of(bounds()));
    }

    /**
     * This returns the same shape with no merging, so toAabbs keeps the boxes as given, while the
     * public class merges adjacent boxes.
     */
    public VoxelShape optimize() { return this; }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        Vec3 probe = from.add(delta.scale(0.001));
        for (AABB box : boxes) {
            if (box.move(pos).contains(probe)) {
                return new BlockHitResult(probe, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }

    @FunctionalInterface
    public interface BoxConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
