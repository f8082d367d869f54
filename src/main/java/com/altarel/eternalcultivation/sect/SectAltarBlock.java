package com.altarel.eternalcultivation.sect;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The altar of one cultivation path. Using it opens the sect screen; SectService re-checks the
 * distance and the block on every action.
 */
public class SectAltarBlock extends Block {
    private final CultivationPath path;

    public SectAltarBlock(Properties properties, CultivationPath path) {
        super(properties);
        this.path = path;
    }

    public CultivationPath path() {
        return path;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) SectService.open(serverPlayer, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
