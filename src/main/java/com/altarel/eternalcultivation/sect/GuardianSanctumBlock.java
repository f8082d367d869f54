/*
 * A block that carries a guardian sanctum's block entity, attaches its ticker on the server only,
 * and, when used without an item, tells the player whether the guardian has fallen or what the
 * hunt requires.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.entity.GuardianKind;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class GuardianSanctumBlock extends Block implements EntityBlock {
    public final GuardianKind kind;

    /**
     * The numeric id becomes a GuardianKind once; the block entity reads the kind back through its
     * block state.
     */
    public GuardianSanctumBlock(BlockBehaviour.Properties properties, int kind) {
        super(properties); this.kind = GuardianKind.byId(kind);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GuardianSanctumBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client, or for any other block entity type, attaches no ticker, so
        // spawning and defeat bookkeeping run on the server alone.
        return !level.isClientSide && type == GuardianSanctumBlockEntity.TYPE.get()
                ? (tickLevel, tickPos, tickState, entity) ->
                GuardianSanctumBlockEntity.tick(tickLevel, tickPos, tickState, (GuardianSanctumBlockEntity) entity) : null;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof GuardianSanctumBlockEntity altar) {
            player.sendSystemMessage(Component.literal(altar.isDefeated()
                    ? "This sanctum's guardian has fallen. Take its trophy to your sect master. Each sanctum awakens only once."
                    : kind.name + " guards this sanctum. Accept its hunt from your sect master first. Only cultivation techniques can harm guardians; flight and escape are sealed during combat."));
        }
        // Only the server sends the message; sidedSuccess reports success on the client and a
        // consumed interaction on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
