/*
 * Applies each sect's combat style as multipliers that other code reads. Orthodox players get
 * cheaper Ki, a counter window opened by a shield trigger, and a formation bonus. Demonic players
 * build up to three Fervor stacks by switching technique categories; the stacks raise both
 * outgoing and incoming damage and enable capped lifesteal on technique hits. Per-player timers
 * are kept only in memory, keyed by UUID and created on demand by cast, shieldCounter and damage.
 * They are dropped on death, logout, dimension change and server stop.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueCategory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class SectCombatStyles {
    /**
     * Held in memory only, so Fervor and counter windows do not survive a restart or relog.
     */
    private static final Map<UUID, Rhythm> STATES = new HashMap<>();

    /**
     * last and stacks track Fervor until expires; counter is the end tick of the orthodox window;
     * healWindow and healed track lifesteal within the current second.
     */
    private static final class Rhythm {
        TechniqueCategory last;
        int stacks;
        long expires;
        long counter;
        long healWindow;
        float healed;
    }

    private SectCombatStyles() {
    }

    private static CultivationPath path(ServerPlayer p) {
        return p.getData(ModAttachments.CULTIVATION).path();
    }

    private static Rhythm state(ServerPlayer p) {
        return STATES.computeIfAbsent(p.getUUID(), id -> new Rhythm());
    }

    /**
     * 15% off rounded up and never below 1, e.g. base 10 gives ceil(8.5) = 9 and base 1 stays 1.
     */
    public static int kiCost(ServerPlayer p, int base) {
        return path(p) == CultivationPath.ORTHODOX
                ? Math.max(1, (int) Math.ceil(base * 0.85)) : base;
    }

    /**
     * Returns 0 once the window has expired, without removing the entry.
     */
    public static int fervor(ServerPlayer p) {
        Rhythm r = STATES.get(p.getUUID());
        return r != null && r.expires > p.serverLevel().getGameTime() ? r.stacks : 0;
    }

    public static void cast(ServerPlayer p, TechniqueCategory category) {
        if (path(p) != CultivationPath.DEMONIC) return;
        Rhythm r = state(p);
        long now = p.serverLevel().getGameTime();
        // A different category within the window adds a stack, capped at 3; the same category or
        // an expired window resets to 1. Each cast extends the window by 120 ticks (6 seconds).
        r.stacks = r.expires > now && r.last != category ? Math.min(3, r.stacks + 1) : 1;
        r.last = category;
        r.expires = now + 120L;
    }

    public static void shieldCounter(ServerPlayer p) {
        if (path(p) != CultivationPath.ORTHODOX) return;
        // 60 ticks gives the 3-second window announced to the player.
        state(p).counter = p.serverLevel().getGameTime() + 60L;
        p.displayClientMessage(Component.literal(
                "Clear Mind: cultivation counterattacks +20% for 3 seconds."), true);
    }

    public static float outgoing(ServerPlayer p) {
        // Demonic: +6% per stack, e.g. 3 stacks gives 1.18. Orthodox: 1.20 while the counter
        // window is open.
        if (path(p) == CultivationPath.DEMONIC) return 1f + fervor(p) * .06f;
        Rhythm r = STATES.get(p.getUUID());
        return path(p) == CultivationPath.ORTHODOX && r != null
                && r.counter > p.serverLevel().getGameTime() ? 1.20f : 1f;
    }

    public static float incoming(ServerPlayer p) {
        // +5% damage taken per Fervor stack, e.g. 3 stacks gives 1.15.
        return path(p) == CultivationPath.DEMONIC ? 1f + fervor(p) * .05f : 1f;
    }

    public static int formationBonus(ServerPlayer owner) {
        return path(owner) == CultivationPath.ORTHODOX ? 5 : 0;
    }

    public static String description(CultivationPath path) {
        return switch (path) {
            case ORTHODOX -> "Clear Mind: martial techniques cost 15% less Ki. A triggered defensive shield opens a 3-second +20% cultivation counter window. Your protective formations add 5 percentage points of protection.";
            case DEMONIC -> "Blood Rhythm: alternate fist, palm and weapon categories within 6 seconds for up to 3 Fervor. Each stack grants +6% cultivation damage but +5% damage taken. Cultivation hits on hostile enemies steal 5% of dealt damage, capped at 1% of maximum health each second. Repeating a category resets Fervor to 1.";
            default -> "Choose a sect to gain its combat style. Creative dual-path access does not stack both styles; your chosen allegiance determines the bonus.";
        };
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post e) {
        // Only positive, non-thorns technique damage caused by a player goes further.
        if (!(e.getSource().getEntity() instanceof ServerPlayer p)
                || !CultivationDamage.isTechnique(e.getSource())
                || e.getSource().is(DamageTypes.THORNS) || e.getNewDamage() <= 0)
            return;
        if (path(p) != CultivationPath.DEMONIC || fervor(p) == 0
                || !(e.getEntity() instanceof Enemy) || e.getEntity().isAlliedTo(p)
                || p.isAlliedTo(e.getEntity()) || e.getEntity() instanceof MeridianReflection)
            return;
        Rhythm r = state(p);
        // Game time / 20 gives a per-second index; the heal budget resets each time it changes.
        long second = p.serverLevel().getGameTime() / 20;
        if (r.healWindow != second) {
            r.healWindow = second;
            r.healed = 0f;
        }
        // Heals the smallest of 5% of the damage, the rest of this second's 1%-of-max budget, and
        // missing health, e.g. 40 max health and 30 damage gives min(1.5, 0.4) = 0.4 in the first
        // hit of a second.
        float amount = Math.min(Math.min(e.getNewDamage() * .05f,
                Math.max(0f, p.getMaxHealth() * .01f - r.healed)),
                p.getMaxHealth() - p.getHealth());
        if (amount <= 0f) return;
        r.healed += amount;
        p.heal(amount);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        STATES.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        STATES.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        STATES.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        STATES.clear();
    }
}
