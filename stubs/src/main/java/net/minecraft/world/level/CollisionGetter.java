// Stand-in for Minecraft's CollisionGetter (net.minecraft.world.level): block collision queries and the world border.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    WorldBorder getWorldBorder();

    default boolean noCollision(AABB box) { return noCollision(null, box); }

    default boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    /** True when no block collision shape overlaps the box. */
    default boolean noCollision(Entity entity, AABB box) {
        // Only block shapes are checked here. Minecraft's version also fails on colliding entities
        // and, when an entity is given, on the world border.
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int minX = (int) Math.floor(box.minX + 1e-7), maxX = (int) Math.floor(box.maxX - 1e-7);
        int minY = (int) Math.floor(box.minY + 1e-7), maxY = (int) Math.floor(box.maxY - 1e-7);
        int minZ = (int) Math.floor(box.minZ + 1e-7), maxZ = (int) Math.floor(box.maxZ - 1e-7);
        for (int x = minX; x <= maxX; x++) for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (state.isAir()) continue;
            VoxelShape shape = state.getCollisionShape(this, pos, context);
            if (shape.isEmpty()) continue;
            for (AABB part : shape.toAabbs()) {
                if (part.move(x, y, z).intersects(box)) return false;
            }
        }
        return true;
    }
}
