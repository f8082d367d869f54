/*
 * Defines the seal block that owns a JadeSpringBlockEntity: it creates that entity, passes
 * server-side ticks to the entity's static tick method, and on an empty-handed use tells the
 * player whether the spring is still sealed.
 */
package com.altarel.eternalcultivation.sect;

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

public final class JadeSpringBlock extends Block implements EntityBlock {
    public JadeSpringBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JadeSpringBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client or for any other block entity type means no ticker runs
        // there, so guardian and seal logic only advance on the server, and the type check makes
        // the cast below valid.
        if (level.isClientSide || type != JadeSpringBlockEntity.TYPE.get()) return null;
        return (world, blockPos, blockState, entity) -> JadeSpringBlockEntity.tick(world, blockPos, blockState, (JadeSpringBlockEntity) entity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The message is sent only from the server, so the player sees it once, and the text
        // follows the entity's unsealed flag.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof JadeSpringBlockEntity spring) {
            player.sendSystemMessage(Component.literal(spring.isUnsealed()
                    ? "The guardian seal is broken. Harvest the finite jade essence from the basin; it does not refill."
                    : "The spring is sealed. Defeat its Jadeflame Qilin to release the essence. The guardian awakens when a survival player approaches (not in Peaceful)."));
        }
        // Reports the use as handled on both sides, so the click does not fall through to other
        // interactions.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
