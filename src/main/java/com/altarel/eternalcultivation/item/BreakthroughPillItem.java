/*
 * A pill that moves the player into the realm at targetRealmIndex. use() checks on the server that
 * no trial is running, that the inner-world foundation is ready and that canBreakThroughTo passes,
 * warns about major realms, then defers to the base Item.use. finishUsingItem repeats those checks
 * when use completes. For major realms it calls CultivationTrials.beginPill and returns the stack
 * without the base call; otherwise it breaks through at once, reapplies effects, plays
 * breakthrough visuals and syncs. requirementMessage explains which precondition failed.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.effect.MeditationEffects;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.network.MeditationAnimationPayload;
import com.altarel.eternalcultivation.progression.CultivationTrials;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class BreakthroughPillItem extends Item {
    /**
     * The realm index the pill leads into; the player must currently be at the index one below it.
     */
    private final int targetRealmIndex;

    public BreakthroughPillItem(Properties properties, int targetRealmIndex) {
        super(properties);
        this.targetRealmIndex = targetRealmIndex;
    }

    public int targetRealmIndex() {
        return targetRealmIndex;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flags) {
        super.appendHoverText(stack, context, lines, flags);
        // The trial-specific lines appear only for major realms, and their wording branches on
        // targetRealmIndex.
        if (CultivationTrials.majorRealm(targetRealmIndex)) {
            lines.add(Component.literal("Begins a personal breakthrough trial at full Stage 9 cultivation."));
            lines.add(Component.literal("Prepare a flat, clear 25-block-wide training floor."));
            lines.add(Component.literal("WARNING: failure consumes the pill. One pill is spent when the trial starts.")
                    .withStyle(ChatFormatting.RED));
            lines.add(Component.literal("Death, cancellation and logout also lose the pill. Cultivation is preserved.")
                    .withStyle(ChatFormatting.RED));
            // The nested conditional picks the lightning text for 4, the timed-damage text for 7
            // and the inner-demon text for every other major realm.
            lines.add(Component.literal(targetRealmIndex == 4
                    ? "Survive six marked lightning strikes. Move out of each orange circle."
                    : targetRealmIndex == 7
                    ? "Meridian Tempering: survive 30 seconds of damage, once every second."
                    : "Defeat three inner demons amid lightning and jumpable shockwaves. No formation required."));
            if (targetRealmIndex == 7) {
                lines.add(Component.literal("Bring golden apples, regeneration and healing. The damage cannot be dodged."));
                lines.add(Component.literal("Absorption and defenses help. No attacks, formation or Ki payment required."));
            }
            if (targetRealmIndex == 10) {
                lines.add(Component.literal("Equip an active cultivation attack and replenish health and Ki."));
            }
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The checks run only on the logical server; the client goes straight to the base use.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Refusing here stops a second trial from starting while one is active.
            if (CultivationTrials.active(serverPlayer)) {
                return InteractionResultHolder.fail(stack);
            }
            CultivationData data = serverPlayer.getData(ModAttachments.CULTIVATION);
            if (!InnerWorldService.foundationReady(serverPlayer, targetRealmIndex)) {
                serverPlayer.sendSystemMessage(Component.literal(
                        "Complete your Worldheart Foundation offering before using this pill. Open Cultivation > Inner World."));
                return InteractionResultHolder.fail(stack);
            }
            if (!data.canBreakThroughTo(targetRealmIndex)) {
                serverPlayer.displayClientMessage(Component.literal(requirementMessage(data)), true);
                // Resends the current data so the client's view matches the server after the
                // refusal.
                CultivationActionPayload.sync(serverPlayer, data);
                return InteractionResultHolder.fail(stack);
            }
        }
        // A ServerPlayer exists only on the server, so this warning is sent once per started use,
        // after the checks above have passed.
        if (player instanceof ServerPlayer serverPlayer && CultivationTrials.majorRealm(targetRealmIndex)) {
            serverPlayer.sendSystemMessage(Component.literal(
                    "WARNING: starting this trial spends one pill, even if you fail, die, cancel or log out.")
                    .withStyle(ChatFormatting.RED));
        }
        return super.use(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        // The client returns the stack unchanged for major realms, matching the server path below
        // that skips the base call, so the client does not predict consumption.
        if (level.isClientSide() && CultivationTrials.majorRealm(targetRealmIndex)) {
            return stack;
        }
        if (!level.isClientSide() && livingEntity instanceof ServerPlayer player) {
            CultivationData data = player.getData(ModAttachments.CULTIVATION);
            // Rechecked because the player's state can change during the use duration; unlike
            // use(), this failure sends no message.
            if (!InnerWorldService.foundationReady(player, targetRealmIndex)) {
                return stack;
            }
            if (!data.canBreakThroughTo(targetRealmIndex)) {
                player.displayClientMessage(Component.literal(requirementMessage(data)), true);
                CultivationActionPayload.sync(player, data);
                return stack;
            }
            // Looked up before branching but used only in the minor-realm success message.
            CultivationRealm targetRealm = CultivationRealm.byIndex(targetRealmIndex);
            if (CultivationTrials.majorRealm(targetRealmIndex)) {
                // Returns without calling the base method, so this path does not consume the
                // stack.
                CultivationTrials.beginPill(player, targetRealmIndex);
                return stack;
            } else {
                // Minor realms skip the trial, and the breakthrough is applied immediately.
                CultivationData updated = data.breakThroughTo(targetRealmIndex);
                player.setData(ModAttachments.CULTIVATION, updated);
                CultivationStatEffects.applyNow(player);
                MeditationAnimationPayload.broadcast(player, false);
                MeditationEffects.spawnBreakthrough(player);
                player.sendSystemMessage(Component.literal("Breakthrough successful — you entered the " + targetRealm.displayName() + "!"));
                CultivationActionPayload.sync(player, updated);
            }
        }
        // Reached after a minor-realm breakthrough on the server, on the client for minor realms,
        // and for non-player users.
        return super.finishUsingItem(stack, level, livingEntity);
    }

    private String requirementMessage(CultivationData data) {
        CultivationRealm targetRealm = CultivationRealm.byIndex(targetRealmIndex);
        // Math.max keeps the lookup at index 0 or above when the target is realm 0.
        CultivationRealm requiredRealm = CultivationRealm.byIndex(Math.max(0, targetRealmIndex - 1));

        // Checks run in order: wrong realm first, then stage, then fill. A target of 5 with the
        // player at realm 3 names realm 4 as the required starting point.
        if (data.realmIndex() != targetRealmIndex - 1) {
            return "This pill is only used to enter the "
                    + targetRealm.displayName()
                    + " from the "
                    + requiredRealm.displayName()
                    + ".";
        }

        if (data.stage() < 9) {
            return "Reach "
                    + requiredRealm.displayName()
                    + " — Stage 9 before consuming this pill.";
        }

        if (data.cultivation() < data.cultivationRequired()) {
            return "Fill your Stage 9 cultivation before consuming this pill.";
        }

        // Fallback for the case where canBreakThroughTo failed but none of the three checks above
        // explains why.
        return "You are not ready to use this breakthrough pill.";
    }
}
