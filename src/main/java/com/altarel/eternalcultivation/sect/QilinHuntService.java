/*
 * Runs a per-player hunt quest whose progress is one integer attachment: 0 means not accepted, 1
 * accepted, 2 guardian defeated, and 3 reward claimed. A sect master's menu sends numbered actions
 * to act. act checks that the player is close to the master and shares the master's path, advances
 * the stage, and in most cases reopens the menu through GuardianHuntService. recordDefeat runs
 * when a spring-bound Qilin takes technique damage from a player. It moves every qualifying
 * stage-1 hunter in that level to stage 2 and grants each a heart. A claim then trades one heart
 * for four imprints.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.entity.GuardianEncounterRules;
import com.altarel.eternalcultivation.entity.JadeflameQilin;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class QilinHuntService {
    public static final int REQUIRED_REALM = 8;

    private QilinHuntService() {
    }

    /**
     * Clamping makes an out-of-range stored value read as the nearest valid stage, so a stored 7
     * behaves as 3 and a negative value as 0.
     */
    public static int stage(ServerPlayer player) {
        return Math.clamp(player.getData(ModAttachments.QILIN_HUNT), 0, 3);
    }

    /**
     * 36.0 is a squared distance, so the player must be within 6 blocks. The same-level check
     * keeps players in another dimension from passing on coordinates alone.
     */
    public static boolean nearby(ServerPlayer player, SectCultivator master) {
        return player.isAlive() && !player.isSpectator() && master.isAlive() && master.isMaster()
                && master.canConverseWith(player) && player.level() == master.level()
                && player.distanceToSqr(master) <= 36.0D;
    }

    public static void open(ServerPlayer player, SectCultivator master) {
        if (!nearby(player, master)) return;
        GuardianHuntService.open(player, master, 0);
    }

    /**
     * Action 0 only refreshes the menu, 1 accepts at stage 0, 2 claims at stage 2, and 3 claims
     * again at stage 3. Any other action and stage pair falls through to the final reopen without
     * changing anything.
     */
    public static void act(ServerPlayer player, int entityId, int action) {
        if (!(player.level().getEntity(entityId) instanceof SectCultivator master) || !nearby(player, master)) return;
        if (action == 0) {
            open(player, master);
            return;
        }
        CultivationData cultivation = player.getData(ModAttachments.CULTIVATION);
        // A player on another path, or below realm 8, only gets the menu back and their stage is
        // left untouched.
        if (cultivation.path() != master.path() || cultivation.realmIndex() < REQUIRED_REALM) {
            open(player, master);
            return;
        }
        int stage = stage(player);
        if (action == 1 && stage == 0) {
            player.setData(ModAttachments.QILIN_HUNT, 1);
            player.sendSystemMessage(Component.literal("Hunt accepted: defeat a guardian Qilin at a Jadeflame Spring in the Shattered Meridian. Deal at least 1% of its solo maximum health, or protect a contributing ally with your formation for 10 seconds. Stay nearby until victory. Each qualifying accepted hunter receives a personal heart."));
        } else if ((action == 2 && stage == 2) || (action == 3 && stage == 3)) {
            // The heart count and free room are both checked before anything is consumed, so a
            // refused claim keeps the heart.
            if (count(player, ModItems.JADEFLAME_HEART.get()) < 1) {
                open(player, master);
                return;
            }
            if (rewardSpace(player) < 4) {
                player.sendSystemMessage(Component.literal("Make room for four Celestial Beast Imprints first. Your heart has not been consumed."));
                open(player, master);
                return;
            }
            // Stage 3 is written on both claim kinds, so a stage-3 player can keep trading extra
            // hearts for imprints through action 3.
            consumeHeart(player);
            player.setData(ModAttachments.QILIN_HUNT, 3);
            ItemStack reward = new ItemStack(ModItems.CELESTIAL_BEAST_IMPRINT.get(), 4);
            // If the inventory cannot take the imprints, the stack is dropped at the player rather
            // than lost.
            if (!player.getInventory().add(reward)) player.drop(reward, false);
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            // Only the first claim, from stage 2, grants 500 experience and the message about the
            // next hunt. Repeat claims give imprints only.
            if (stage == 2) {
                player.giveExperiencePoints(500);
                player.sendSystemMessage(Component.literal("The Qilin's living imprint reveals Cinder Heaven, where the Phoenix guards the flame of renewal. Four Celestial Beast Imprints awarded. Accept the Phoenix hunt from your sect master, then craft and use a Cinder Heaven Seal to travel."));
            }
        }
        open(player, master);
    }

    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Estimates room for imprints without changing the inventory. An empty slot counts 64, and a
     * matching imprint stack counts its remaining capacity. The first heart stack counts 64 only
     * when it holds exactly one heart, because consuming that heart empties the slot. Example: one
     * imprint stack of 62 plus a lone heart gives 2 + 64 = 66.
     */
    private static int rewardSpace(ServerPlayer player) {
        int room = 0;
        boolean heartSlotCounted = false;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty()) {
                room += 64;
            } else if (ItemStack.isSameItemSameComponents(stack, new ItemStack(ModItems.CELESTIAL_BEAST_IMPRINT.get()))) {
                room += Math.max(0, stack.getMaxStackSize() - stack.getCount());
            } else if (stack.is(ModItems.JADEFLAME_HEART.get()) && !heartSlotCounted) {
                // A lone heart frees its slot once consumed
                if (stack.getCount() == 1) room += 64;
                heartSlotCounted = true;
            }
        }
        return room;
    }

    /**
     * act checks for a heart before calling this. The exception therefore only fires if the heart
     * vanished between that check and this one.
     */
    private static void consumeHeart(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.JADEFLAME_HEART.get())) {
                stack.shrink(1);
                return;
            }
        }
        throw new IllegalStateException("Verified hunt heart disappeared on server thread");
    }

    /**
     * Only server-side Qilins tied to a spring count, and only when the killing damage is a
     * cultivation technique whose resolved attacker is a player. The qualification check is per
     * hunter, so that attacker need not be the hunter being rewarded.
     */
    public static void recordDefeat(JadeflameQilin qilin, DamageSource source) {
        if (qilin.level().isClientSide || qilin.springAnchor() == null
                || !CultivationDamage.isTechnique(source)) return;
        Entity attacker = CultivationStatEffects.resolveDamageAttacker(source);
        if (!(attacker instanceof ServerPlayer)) return;
        // The cast to ServerLevel holds because client-side calls already returned above.
        for (ServerPlayer hunter : ((ServerLevel) qilin.level()).players()) {
            if (stage(hunter) == 1 && GuardianEncounterRules.qualifies(qilin, hunter)) {
                hunter.setData(ModAttachments.QILIN_HUNT, 2);
                GuardianEncounterRules.reward(qilin, hunter, 0);
                hunter.sendSystemMessage(Component.literal("Guardian defeated. Your personal Jadeflame Heart is delivered when an inventory slot is free. Return to a master of your sect. The spring is now unsealed."));
            }
        }
    }
}
