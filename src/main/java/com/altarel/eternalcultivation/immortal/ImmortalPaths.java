/*
 * Tracks each player's progress toward the Immortal Realm rewards for their sect path, combining
 * the cultivation attachment (path and realm index) with the IMMORTAL_JOURNEY compound tag.
 * Orthodox players earn the elixir by defeating demonic immortals and meditating in the Immortal
 * Lands. Demonic players earn the book by defeating both rank-2 leaders. Event handlers and
 * callers feed recordVictory, tickSecond, absorbElixir and bookUsed. Each of these edits a copy of
 * the journey tag, stores it with setData, and then calls refreshAdvancements. Once the elixir
 * flag is set, it drives per-second attribute modifiers and healing, a 95% damage cut, and a death
 * save with a cooldown.
 */
package com.altarel.eternalcultivation.immortal;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.world.ModDimensions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Path-specific progression gates plus the elixir and demonic book reward.
 */
public final class ImmortalPaths {
    /**
     * Number of demonic immortals an Orthodox player must defeat. recordVictory clamps the stored
     * count at this value, so it never goes past it.
     */
    public static final int DEFENDERS_REQUIRED = 12;
    /**
     * Meditation seconds needed for the elixir. tickSecond adds one per second and stops counting
     * at this value.
     */
    public static final int MEDITATION_SECONDS = 300;
    /**
     * Fixed modifier ids let addOrUpdateTransientModifier replace the same modifier on every
     * reapplication instead of stacking a new one each second.
     */
    private static final ResourceLocation HEALTH = id("immortal_body_health");
    private static final ResourceLocation ATTACK = id("immortal_body_attack");

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("eternal_cultivation", name);
    }

    private ImmortalPaths() {
    }

    /**
     * Reads the sect path stored in the player's cultivation attachment.
     */
    public static CultivationPath path(Player player) {
        return player.getData(ModAttachments.CULTIVATION).path();
    }

    /**
     * True only for an Orthodox player facing a non-demonic immortal. attack uses it to cancel the
     * hit. A Demonic player, or any player facing a demonic immortal, gets false.
     */
    public static boolean protectedAlly(Player player, boolean demonic) {
        return !demonic && path(player) == CultivationPath.ORTHODOX;
    }

    /**
     * Creative, spectator and dead players never count as opposing. A demonic immortal opposes
     * Orthodox players, a non-demonic one opposes Demonic players, and any other path opposes
     * neither.
     */
    public static boolean opposing(Player player, boolean demonic) {
        if (player.isCreative() || player.isSpectator() || !player.isAlive()) return false;
        return demonic ? path(player) == CultivationPath.ORTHODOX
                : path(player) == CultivationPath.DEMONIC;
    }

    /**
     * Finds the player behind a damage source by following owners, for example arrow to shooter,
     * or tamed wolf to its owner. Returns null when the chain ends on anything that is not a
     * player.
     */
    public static Player responsiblePlayer(DamageSource source) {
        Entity attacker = CultivationStatEffects.resolveDamageAttacker(source);
        // At most four owner hops. The loop also stops at a missing owner or at an entity that
        // owns itself, so cyclic ownership cannot loop forever.
        for (int i = 0; i < 4 && attacker instanceof OwnableEntity owned; i++) {
            Entity owner = owned.getOwner();
            if (owner == null || owner == attacker) break;
            attacker = owner;
        }
        return attacker instanceof Player player ? player : null;
    }

    /**
     * Cancels melee attacks by Orthodox players on non-demonic immortals, so they cannot hit their
     * own side.
     */
    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        if (event.getTarget() instanceof ImmortalEntity immortal
                && protectedAlly(event.getEntity(), immortal.demonic())) {
            event.setCanceled(true);
        }
    }

    /**
     * Both gates must hold: the sworn path matches the given oath, and the realm index is at least
     * 10.
     */
    public static boolean eligible(ServerPlayer player, CultivationPath oath) {
        return path(player) == oath
                && player.getData(ModAttachments.CULTIVATION).realmIndex() >= 10;
    }

    /**
     * Victories count only inside the Immortal Lands and at realm 10 or higher. Otherwise the
     * method returns before touching data or advancements.
     */
    public static void recordVictory(ServerPlayer player, ImmortalEntity immortal) {
        if (!player.level().dimension().equals(ModDimensions.IMMORTAL_LANDS)
                || player.getData(ModAttachments.CULTIVATION).realmIndex() < 10) {
            return;
        }
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY).copy();
        // Orthodox players count demonic kills. With a stored 11 the count becomes 12; at 12 it
        // stays 12 because of the Math.min clamp.
        if (eligible(player, CultivationPath.ORTHODOX) && immortal.demonic()) {
            data.putInt("DemonicDefeated",
                    Math.min(DEFENDERS_REQUIRED, data.getInt("DemonicDefeated") + 1));
        }
        // Demonic players record a defeated leader (rank 2). The immortal's demonic flag chooses
        // which of the two leader keys is set.
        if (eligible(player, CultivationPath.DEMONIC) && immortal.rank() == 2) {
            data.putBoolean(immortal.demonic() ? "EclipseLeaderDefeated"
                    : "CelestialLeaderDefeated", true);
        }
        player.setData(ModAttachments.IMMORTAL_JOURNEY, data);
        refreshAdvancements(player);
        showProgress(player);
    }

    /**
     * Requires the Orthodox gate, the full kill count and the full meditation time together.
     */
    public static boolean canUseElixir(ServerPlayer player) {
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY);
        return eligible(player, CultivationPath.ORTHODOX)
                && data.getInt("DemonicDefeated") >= DEFENDERS_REQUIRED
                && data.getInt("MeditationSeconds") >= MEDITATION_SECONDS;
    }

    /**
     * Requires the Demonic gate and both leader flags.
     */
    public static boolean canUseBook(ServerPlayer player) {
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY);
        return eligible(player, CultivationPath.DEMONIC)
                && data.getBoolean("CelestialLeaderDefeated")
                && data.getBoolean("EclipseLeaderDefeated");
    }

    /**
     * Reads the permanent elixir flag. It is false when the key is absent.
     */
    public static boolean empowered(ServerPlayer player) {
        return player.getData(ModAttachments.IMMORTAL_JOURNEY)
                .getBoolean("ImmortalElixirAbsorbed");
    }

    /**
     * Returns false and leaves the stack alone if it is not an elixir, if the body is already
     * complete, or if the player has not qualified. Creative players skip the qualification check.
     */
    public static boolean absorbElixir(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || !stack.is(ImmortalContent.ELIXIR.get())) return false;
        if (empowered(player)) {
            player.displayClientMessage(Component.literal(
                    "Your Immortal Body is already complete. This elixir is not consumed."), true);
            return false;
        }
        if (!canUseElixir(player) && !player.isCreative()) {
            showProgress(player);
            return false;
        }
        // The flag is stored first, so applyBody (which checks empowered) sees it a few lines
        // below.
        CompoundTag journey = player.getData(ModAttachments.IMMORTAL_JOURNEY).copy();
        journey.putBoolean("ImmortalElixirAbsorbed", true);
        player.setData(ModAttachments.IMMORTAL_JOURNEY, journey);
        CultivationData cultivation = player.getData(ModAttachments.CULTIVATION)
                .addBonusMaxKi(2000)
                .addBonusKiRegeneration(40);
        // Ki is refilled after the bonus, so it fills to the new maximum, which includes the extra
        // 2000.
        cultivation = cultivation.withKi(cultivation.maxKi());
        player.setData(ModAttachments.CULTIVATION, cultivation);
        CultivationStatEffects.applyNow(player);
        applyBody(player);
        // Health is set after applyBody, so the +400 max-health modifier is already counted in the
        // full heal.
        player.setHealth(player.getMaxHealth());
        CultivationActionPayload.sync(player, cultivation);
        // Creative players keep the elixir.
        if (!player.isCreative()) stack.shrink(1);
        refreshAdvancements(player);
        player.sendSystemMessage(Component.literal(
                "Your Immortal Body awakens. Its permanent essence survives death and cannot stack."));
        return true;
    }

    /**
     * Sets the mastered flag only for qualified Demonic players. Otherwise it does nothing.
     */
    public static void bookUsed(ServerPlayer player) {
        if (!canUseBook(player)) return;
        CompoundTag journey = player.getData(ModAttachments.IMMORTAL_JOURNEY).copy();
        journey.putBoolean("DemonicBookMastered", true);
        player.setData(ModAttachments.IMMORTAL_JOURNEY, journey);
        refreshAdvancements(player);
    }

    /**
     * Orthodox players see the kill and meditation counters. Demonic players see the two leader
     * flags printed as true or false. Any other path is told to pledge first.
     */
    public static void showProgress(ServerPlayer player) {
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY);
        String message;
        if (path(player) == CultivationPath.ORTHODOX) {
            message = "Immortal Body: demonic immortals defeated "
                    + data.getInt("DemonicDefeated") + "/" + DEFENDERS_REQUIRED
                    + "; meditation " + data.getInt("MeditationSeconds") + "/"
                    + MEDITATION_SECONDS + " seconds in the Immortal Realm.";
        } else if (path(player) == CultivationPath.DEMONIC) {
            message = "Sovereign challenge: Celestial Lotus leader "
                    + data.getBoolean("CelestialLeaderDefeated") + "; Crimson Eclipse leader "
                    + data.getBoolean("EclipseLeaderDefeated") + ".";
        } else {
            message = "Pledge to a mortal sect first. The Immortal Realm follows your existing Orthodox or Demonic oath.";
        }
        player.displayClientMessage(Component.literal(message), false);
    }

    /**
     * Grants each advancement whose condition holds. tickSecond calls it every second for realm-10
     * players, so these award calls repeat while their conditions stay true.
     */
    public static void refreshAdvancements(ServerPlayer player) {
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY);
        if (eligible(player, CultivationPath.ORTHODOX)) {
            ImmortalJourney.award(player, "orthodox_path");
            // Path advancements require the eligibility gate. immortal_body, demonic_mastery and
            // path_complete depend only on the stored flags.
            if (data.getInt("DemonicDefeated") >= DEFENDERS_REQUIRED)
                ImmortalJourney.award(player, "defend_lotus");
            if (data.getInt("MeditationSeconds") >= MEDITATION_SECONDS)
                ImmortalJourney.award(player, "quiet_refinement");
        }
        if (eligible(player, CultivationPath.DEMONIC)) {
            ImmortalJourney.award(player, "demonic_path");
            if (data.getBoolean("CelestialLeaderDefeated"))
                ImmortalJourney.award(player, "slay_celestial");
            if (data.getBoolean("EclipseLeaderDefeated"))
                ImmortalJourney.award(player, "slay_eclipse");
        }
        if (empowered(player)) ImmortalJourney.award(player, "immortal_body");
        if (data.getBoolean("DemonicBookMastered")) ImmortalJourney.award(player, "demonic_mastery");
        if (empowered(player) || data.getBoolean("DemonicBookMastered"))
            ImmortalJourney.award(player, "path_complete");
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Runs the per-second logic every 20 ticks, and only on the server player.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) {
            tickSecond(player);
        }
    }

    public static void tickSecond(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        CompoundTag quest = player.getData(ModAttachments.IMMORTAL_JOURNEY);
        // Meditation counts only for an eligible Orthodox player who is meditating inside the
        // Immortal Lands and still below the cap.
        if (eligible(player, CultivationPath.ORTHODOX)
                && player.level().dimension().equals(ModDimensions.IMMORTAL_LANDS)
                && data.meditating() && quest.getInt("MeditationSeconds") < MEDITATION_SECONDS) {
            quest = quest.copy();
            quest.putInt("MeditationSeconds", quest.getInt("MeditationSeconds") + 1);
            player.setData(ModAttachments.IMMORTAL_JOURNEY, quest);
            // Shows progress at each full minute: 60, 120, 180, 240 and 300 seconds.
            if (quest.getInt("MeditationSeconds") % 60 == 0) showProgress(player);
        }
        // Transient modifiers are not saved with the player. Reapplying them every second restores
        // them after a respawn or relog. The player also heals 20 health per second.
        if (empowered(player)) {
            applyBody(player);
            player.heal(20.0F);
        }
        if (data.realmIndex() >= 10) {
            refreshAdvancements(player);
        }
    }

    /**
     * Adds flat bonuses of +400 max health and +100 attack damage, but only after the elixir is
     * absorbed.
     */
    public static void applyBody(ServerPlayer player) {
        if (!empowered(player)) return;
        player.getAttribute(Attributes.MAX_HEALTH).addOrUpdateTransientModifier(new AttributeModifier(
                HEALTH, 400.0D, AttributeModifier.Operation.ADD_VALUE));
        player.getAttribute(Attributes.ATTACK_DAMAGE).addOrUpdateTransientModifier(new AttributeModifier(
                ATTACK, 100.0D, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Kill-command and out-of-world damage bypass both the damage cut and the death save.
     */
    public static boolean bypass(DamageSource source) {
        return source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    /**
     * Runs at lowest priority, so it scales the damage left after other listeners. For example,
     * 100 damage becomes 5.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player && empowered(player)
                && !bypass(event.getSource())) {
            event.setNewDamage(event.getNewDamage() * 0.05F);
        }
    }

    /**
     * Cancels an empowered player's death when rescueFatal succeeds. Bypass damage is always
     * allowed through.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !empowered(player)
                || bypass(event.getSource())) {
            return;
        }
        if (rescueFatal(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * The cooldown is stored as an Overworld game time, so it reads the same in every dimension.
     * For example, a save at time 5000 sets readiness to 6200, so a fatal hit at 6000 is not
     * rescued.
     */
    public static boolean rescueFatal(ServerPlayer player) {
        if (!empowered(player)) return false;
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY).copy();
        long now = player.server.overworld().getGameTime();
        if (data.contains("ImmortalRescueReadyAt") && now < data.getLong("ImmortalRescueReadyAt")) {
            return false;
        }
        // 1200 ticks is the 60 seconds named in the message.
        data.putLong("ImmortalRescueReadyAt", now + 1_200L);
        player.setData(ModAttachments.IMMORTAL_JOURNEY, data);
        applyBody(player);
        // Body modifiers are reapplied before the heal, so the player returns to the boosted
        // maximum.
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        // Clearing fall distance stops an ongoing fall from killing the player again on landing.
        player.fallDistance = 0.0F;
        player.sendSystemMessage(Component.literal(
                "Your Immortal Body rejects death. Its death-save will recover in 60 seconds."));
        return true;
    }
}
