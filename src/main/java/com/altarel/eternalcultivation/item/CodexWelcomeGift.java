package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.data.ModAttachments;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Delivers the cultivator's welcome codex exactly once per player.
 *
 * <p>The status records that the one-time offer has been considered, not merely that an item was
 * placed somewhere, so a player who discards or stores the book does not receive a replacement.
 */
public final class CodexWelcomeGift {
    /**
     * Gives a fresh codex if this player has never received one.
     *
     * @param player server player
     */
    public static void giveOnce(ServerPlayer player) {
        // Fake players never receive the codex and are never flagged, so automation cannot use up
        // the one-time offer.
        if (player instanceof FakePlayer || player.getData(ModAttachments.CODEX_RECEIVED)) return;
        var codex = ModItems.CULTIVATORS_CODEX.get();

        // Skip the gift if the book is already in the inventory or ender chest.
        boolean alreadyOwned = player.getInventory().contains(new ItemStack(codex))
                || player.getEnderChestInventory().hasAnyOf(Set.of(codex));
        // The flag is set before the ownership check, so a player who already holds a codex is
        // marked too and never checked again.
        player.setData(ModAttachments.CODEX_RECEIVED, true);
        if (alreadyOwned) return;

        ItemStack gift = new ItemStack(codex);
        // With a full inventory the book drops at the player's feet; only this player can pick it
        // up, and without delay.
        if (!player.getInventory().add(gift)) {
            ItemEntity dropped = player.drop(gift, false);
            if (dropped != null) {
                dropped.setTarget(player.getUUID());
                dropped.setNoPickUpDelay();
            }
        }
        // Sends the inventory change to the client right away.
        player.inventoryMenu.broadcastChanges();
    }

    private CodexWelcomeGift() {}
}
