// Stand-in for Minecraft's SignBlock (net.minecraft.world.level.block): base of standing and wall signs.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlock extends BaseEntityBlock {
    public static final MapCodec<SignBlock> CODEC = simpleCodec(SignBlock::new);

    public SignBlock(Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends SignBlock> codec() { return CODEC; }

    /**
     * Returns null here, unlike Minecraft, whose signs create a sign block entity.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
}
