package com.altarel.eternalcultivation.source;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Remembers who placed the treasury. The balance itself lives in the owner's SourceLedger account,
 * so the block only guards access to it.
 */
public final class SourceTreasuryEntity extends BlockEntity {
    private UUID owner;

    public SourceTreasuryEntity(BlockPos pos, BlockState state) {
        super(SourceContent.TREASURY_TYPE.get(), pos, state);
    }

    public void bind(UUID player) {
        owner = player;
        setChanged();
    }

    /** An unbound treasury belongs to nobody. */
    public boolean owner(ServerPlayer player) {
        return owner != null && owner.equals(player.getUUID());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
