/*
 * Unlocks the Void Steps technique when the manual is used. The player's cultivation attachment is
 * read on the server. If the technique is already learned or the realm is too low, the player sees
 * an action-bar message and gets a failed result. Otherwise an updated copy is stored and one
 * manual is consumed. The technique is then enabled, and the new data is synced to the client.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.technique.VoidStepsTechnique;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class VoidStepsManualItem extends Item {
    public VoidStepsManualItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All checks and state changes happen only on the server; the client side just falls
        // through to the sided success at the end.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            CultivationData data = serverPlayer.getData(ModAttachments.CULTIVATION);
            if (data.voidStepsLearned()) {
                serverPlayer.displayClientMessage(Component.literal("You have already learned Void Steps."), true);
                return InteractionResultHolder.fail(stack);
            }
            // Realms are compared by numeric index, so any realm whose index is at or above Great
            // Martial Master's passes.
            if (data.realmIndex() < CultivationRealm.GREAT_MARTIAL_MASTER.index()) {
                serverPlayer.displayClientMessage(Component.literal("You must reach the Great Martial Master Realm before you can comprehend Void Steps."), true);
                return InteractionResultHolder.fail(stack);
            }
            // The updated value is stored back with setData, and that same value is what gets
            // synced below.
            var updated = data.withVoidStepsLearned(true);
            serverPlayer.setData(ModAttachments.CULTIVATION, updated);
            // Players who build instantly keep the manual; everyone else loses one from the held
            // stack.
            if (!serverPlayer.getAbilities().instabuild) {
                stack.shrink(1);
            }
            VoidStepsTechnique.enable(serverPlayer);
            serverPlayer.sendSystemMessage(Component.literal("You learned Void Steps. Creative flight is now available automatically while you have enough Ki."));
            // Syncing after setData sends the client the state just stored, including the learned
            // flag.
            CultivationActionPayload.sync(serverPlayer, updated);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
