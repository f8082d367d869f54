/*
 * Cushion block with a low rounded shape. Right-clicking seats the player on an invisible armor
 * stand that the server spawns at the block. Seats are found by a small box around the block.
 * Before a new seat is spawned, any empty seats are removed, and an occupied seat blocks the
 * click. The seat removes itself when it has no rider or when its cushion block is gone, and it is
 * never saved with the world.
 */
package com.altarel.eternalcultivation.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CultivationCushionBlock extends Block {
    /**
     * Built once and shared by every state, so it is also the collision shape.
     */
    private static final VoxelShape SHAPE = makeShape();

    private static VoxelShape makeShape() {
        VoxelShape shape = Shapes.empty();
        // Each row: minX, minZ, maxX, maxZ, height
        double[][] rows = {
            {5, 1, 11, 2, 2}, {3, 2, 13, 3, 2}, {2, 3, 14, 5, 2}, {1, 5, 15, 11, 2},
            {2, 11, 14, 13, 2}, {3, 13, 13, 14, 2}, {5, 14, 11, 15, 2},
            {5, 2, 11, 3, 3}, {3, 3, 13, 5, 3.5}, {2, 5, 14, 11, 4}, {3, 11, 13, 13, 3.5}, {5, 13, 11, 14, 3}
        };
        for (double[] r : rows) {
            // Block.box works in sixteenths of a block, so the row {1, 5, 15, 11, 2} becomes a
            // slab from x 1 to 15 and z 5 to 11 that is 2 pixels tall. The second group of rows
            // stacks a raised center on the base.
            shape = Shapes.or(shape, Block.box(r[0], 0, r[1], r[2], r[4], r[3]));
        }
        return shape.optimize();
    }

    public CultivationCushionBlock(BlockBehaviour.Properties properties) { super(properties); }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success; the seat is spawned and mounted on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        List<CushionSeat> seats = level.getEntitiesOfClass(CushionSeat.class, new AABB(pos).inflate(0.15));
        for (CushionSeat seat : seats) {
            // If someone already sits here, the click does nothing; empty seats are removed so
            // that only one seat stays.
            if (!seat.getPassengers().isEmpty()) return InteractionResult.CONSUME;
            seat.discard();
        }
        CushionSeat seat = new CushionSeat(level, pos);
        level.addFreshEntity(seat);
        // Forced riding skips the usual mount checks; if it still fails, the new seat is removed
        // so that no empty seat is left.
        if (!player.startRiding(seat, true)) {
            seat.discard();
            return InteractionResult.FAIL;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Seats are cleared only when the block becomes a different block, not when only its state
        // changes.
        if (!state.is(newState.getBlock())) {
            level.getEntitiesOfClass(CushionSeat.class, new AABB(pos).inflate(0.15)).forEach(Entity::discard);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    public static final class CushionSeat extends ArmorStand {
        private final BlockPos cushionPos;

        private CushionSeat(Level level, BlockPos cushionPos) {
            // The seat sits centered on the block, 0.85 of a block up from its base.
            super(level, cushionPos.getX() + 0.5, cushionPos.getY() + 0.85, cushionPos.getZ() + 0.5);
            this.cushionPos = cushionPos.immutable();
            // Sets the marker flag through the entity's save data
            CompoundTag markerData = new CompoundTag();
            markerData.putBoolean("Marker", true);
            readAdditionalSaveData(markerData);
            setInvisible(true);
            setInvulnerable(true);
            setNoGravity(true);
            setSilent(true);
            setNoBasePlate(true);
        }

        @Override
        public void tick() {
            super.tick();
            // Reads as (older than 5 ticks and empty) or (cushion gone). The 5-tick grace lets the
            // player mount right after the seat spawns.
            if (!level().isClientSide && (tickCount > 5 && getPassengers().isEmpty() || !level().getBlockState(cushionPos).is(ModBlocks.CULTIVATION_CUSHION.get()))) discard();
        }

        @Override public boolean shouldBeSaved() { return false; }
        @Override public boolean isPickable() { return false; }
        @Override public boolean isPushable() { return false; }
    }
}
