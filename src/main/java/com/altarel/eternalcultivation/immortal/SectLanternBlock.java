/*
 * A lantern whose outline is a custom shape: an 8×11×8 body with a 4×3×2 cap when standing, raised
 * one pixel when hanging so the cap reaches the top of the block. The codec is built from this
 * class's own constructor, so decoding recreates a SectLanternBlock rather than a plain lantern.
 */
package com.altarel.eternalcultivation.immortal;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SectLanternBlock extends LanternBlock {
    private static final MapCodec<LanternBlock> CODEC = simpleCodec(SectLanternBlock::new);
    private static final VoxelShape STANDING = Shapes.or(
            Block.box(4, 0, 4, 12, 11, 12),
            Block.box(6, 11, 7, 10, 14, 9));
    private static final VoxelShape SUSPENDED = Shapes.or(
            Block.box(4, 1, 4, 12, 12, 12),
            Block.box(6, 12, 7, 10, 16, 9));

    public SectLanternBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<LanternBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        // The HANGING state inherited from LanternBlock chooses between the two shapes.
        return state.getValue(HANGING) ? SUSPENDED : STANDING;
    }
}
