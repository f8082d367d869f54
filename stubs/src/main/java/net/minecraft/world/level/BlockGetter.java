// Stand-in for Minecraft's BlockGetter (net.minecraft.world.level): read access to blocks, plus ray clipping against block shapes.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity != null && blockEntity.getType() == type ? Optional.of((T) blockEntity) : Optional.empty();
    }

    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }

    default int getMaxLightLevel() { return 15; }

    /** Walks the voxels along the segment and returns the nearest hit on a block (or picked fluid) shape. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        Direction missFace = nearestFacing(-dx, -dy, -dz);
        if (dx == 0 && dy == 0 && dz == 0) return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
        // Minecraft stretches both ends of the segment outward by a ten-millionth of its length
        // before choosing voxels, while here the voxels come from the exact endpoints.
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0, stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0, stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        int limit = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z) + 2;
        for (int i = 0; i <= limit; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipVoxel(context, pos, from, dx, dy, dz);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1.0) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1.0) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipVoxel(ClipContext context, BlockPos pos, Vec3 from, double dx, double dy, double dz) {
        BlockState state = getBlockState(pos);
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        // Minecraft also clips the block's interaction shape and takes that hit's face when it
        // lies nearer, which this stub does not do.
        for (VoxelShape shape : new VoxelShape[] {context.getBlockShape(state, this, pos), context.getFluidShape(getFluidState(pos), this, pos)}) {
            if (shape.isEmpty()) continue;
            for (AABB box : shape.toAabbs()) {
                double[] hit = intersect(box, pos, from, dx, dy, dz);
                if (hit != null && hit[0] < bestT) {
                    bestT = hit[0];
                    Vec3 location = new Vec3(from.x + dx * hit[0], from.y + dy * hit[0], from.z + dz * hit[0]);
                    best = new BlockHitResult(location, faceFor((int) hit[1], dx, dy, dz), pos, hit[2] > 0);
                }
            }
        }
        return best;
    }

    /** Slab test of the segment from + t*d (t in [0,1]) against box moved to pos: {t, axis, inside}. */
    private static double[] intersect(AABB box, BlockPos pos, Vec3 from, double dx, double dy, double dz) {
        double[] min = {box.minX + pos.getX(), box.minY + pos.getY(), box.minZ + pos.getZ()};
        double[] max = {box.maxX + pos.getX(), box.maxY + pos.getY(), box.maxZ + pos.getZ()};
        double[] o = {from.x, from.y, from.z};
        double[] d = {dx, dy, dz};
        double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
        int axis = 0;
        for (int a = 0; a < 3; a++) {
            if (d[a] == 0) {
                if (o[a] < min[a] || o[a] > max[a]) return null;
                continue;
            }
            double t1 = (min[a] - o[a]) / d[a], t2 = (max[a] - o[a]) / d[a];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > enter) { enter = near; axis = a; }
            exit = Math.min(exit, far);
        }
        if (enter > exit || exit < 0 || enter > 1) return null;
        // When the start is already inside the box, the hit sits at the start with the face of the
        // axis entered last. Minecraft instead reports an inside hit a thousandth of the way along
        // the segment, facing against the direction of travel.
        boolean inside = enter < 0;
        return new double[] {Math.max(0, enter), axis, inside ? 1 : 0};
    }

    private static Direction faceFor(int axis, double dx, double dy, double dz) {
        return switch (axis) {
            case 0 -> dx > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> dy > 0 ? Direction.DOWN : Direction.UP;
            default -> dz > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }

    private static Direction nearestFacing(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
