/*
 * Places a LibraryBlockEntity at every library block, and on use asks the server to open a
 * LibraryMenu built from the menu id, the player's inventory and the block's position, titled with
 * the block's name.
 */
package com.altarel.cultivationlibrary;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The library block. Using it opens the library menu, with the block position written to the
 * opening buffer for the client.
 */
public class LibraryBlock extends Block implements EntityBlock {
    public LibraryBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LibraryBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Opens nothing unless a LibraryBlockEntity sits at pos. The client never opens the menu
        // itself and only reports success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof LibraryBlockEntity)
            player.openMenu(new SimpleMenuProvider((id, inv, who) -> new LibraryMenu(id, inv, pos), getName()), pos);
        // On the client, sidedSuccess returns SUCCESS so the hand swings. On the server it returns
        // CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
