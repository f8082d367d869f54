/*
 * Server-side helpers for the immortal journey: advancements under immortal/, the sect greeting
 * and shrine discovery. discover checks the player's position and the shrine block, records the
 * shrine kind as one bit in the IMMORTAL_JOURNEY attachment, hands out resonance items and awards
 * the matching advancement. award grants every remaining criterion, so one call completes an
 * advancement.
 */
package com.altarel.eternalcultivation.immortal;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.world.ModDimensions;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ImmortalJourney {
    private ImmortalJourney() {}
    public static void award(ServerPlayer p, String id) {
        AdvancementHolder advancement = p.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "immortal/" + id));
        // An advancement that is not loaded is ignored.
        if (advancement != null) for (var criterion : p.getAdvancements().getOrStartProgress(advancement).getRemainingCriteria()) p.getAdvancements().award(advancement, criterion);
    }
    public static void greet(ServerPlayer p) { award(p, "greet"); p.displayClientMessage(Component.literal("Immortal: Your oath follows you here. Celestial Lotus protects Orthodox cultivators; Crimson Eclipse hunts them. Demonic cultivators may challenge either sect. Leaders reside in the great audience halls. Courtyard resonances are optional keepsakes; you need not visit shrines to progress."), false); ImmortalPaths.showProgress(p); }
    public static boolean discover(ServerPlayer p, int kind, BlockPos pos) {
        // Rejects kinds outside 0..5, other dimensions, players more than 8 blocks from the block
        // centre (64 = 8²), and blocks that are not that kind's shrine.
        if (kind < 0 || kind > 5 || !p.level().dimension().equals(ModDimensions.IMMORTAL_LANDS) || p.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) > 64 || !p.level().getBlockState(pos).is(ImmortalContent.SHRINES.get(kind).get())) return false;
        // Each shrine kind is one bit in the journal's discovery mask.
        CompoundTag data = p.getData(ModAttachments.IMMORTAL_JOURNEY).copy(); int bit = 1 << kind;
        // A shrine kind already recorded gives no reward and returns false.
        if ((data.getInt("Discoveries") & bit) != 0) { p.displayClientMessage(Component.literal("This shrine's resonance is already recorded in your soul."), true); return false; }
        data.putInt("Discoveries", data.getInt("Discoveries") | bit); p.setData(ModAttachments.IMMORTAL_JOURNEY, data);
        // Kinds 0 and 3, 1 and 4, and 2 and 5 share a resonance; a stack of four that does not fit
        // in the inventory is dropped.
        ItemStack reward = new ItemStack(ImmortalContent.RESONANCES.get(kind % 3).get(), 4);
        if (!p.addItem(reward)) p.drop(reward, false);
        // The names are indexed by kind, which the check above keeps within 0..5.
        award(p, new String[]{"lotus", "archive", "palace", "eclipse", "infernal", "demonic"}[kind]);
        p.displayClientMessage(Component.literal("The shrine grants four resonance keepsakes. Immortal Jade crafting is shown in JEI."), false);
        return true;
    }
}
