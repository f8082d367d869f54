// Stand-in for Minecraft's WallBannerBlock (net.minecraft.world.level.block): banner hung on a wall, horizontal FACING.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Extends Block here, with no colour or block entity; Minecraft's wall banner takes a DyeColor and
 * keeps a banner block entity.
 */
public class WallBannerBlock extends Block {
    public static final MapCodec<WallBannerBlock> CODEC = simpleCodec(WallBannerBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public WallBannerBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<WallBannerBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
}
