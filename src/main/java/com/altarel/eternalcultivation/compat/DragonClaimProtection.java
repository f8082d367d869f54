/*
 * Answers two FTB Chunks claim questions for the dragon code: whether a position's chunk has a
 * claim record, and whether a player may edit and interact with a block. Both go through the
 * shared FTB Chunks API and first check whether its claim manager is loaded.
 */
package com.altarel.eternalcultivation.compat;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

/** FTB Chunks claim queries. */
public final class DragonClaimProtection {
    private DragonClaimProtection() {}

    /**
     * While the claim manager is not loaded, every position counts as claimed. Otherwise a
     * position counts as claimed only when its chunk has a claim entry.
     */
    public static boolean isClaimed(Level level, BlockPos center) {
        FTBChunksAPI.API api = FTBChunksAPI.api();
        return !api.isManagerLoaded()
                || api.getManager().getChunk(new ChunkDimPos(level, center)) != null;
    }

    /**
     * Unlike isClaimed, this refuses while the manager is not loaded. It then allows only when FTB
     * Chunks would not block edit-and-interact at the position.
     */
    public static boolean mayRelease(ServerPlayer player, InteractionHand hand, BlockPos pos) {
        FTBChunksAPI.API api = FTBChunksAPI.api();
        return api.isManagerLoaded() && !api.getManager().shouldPreventInteraction(
                player, hand, pos, Protection.EDIT_AND_INTERACT_BLOCK, null);
    }
}
