/*
 * Tracks per-player cooldowns as the game tick at which each technique becomes usable again,
 * stored in a concurrent map keyed by player UUID. start records that tick after applying the
 * player's cooldown reduction, remainingTicks and isReady compare it with the current game time,
 * and clear drops every entry for a player.
 */
package com.altarel.eternalcultivation.technique;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class TechniqueCooldowns {
    private static final Map<UUID, EnumMap<TechniqueDefinition, Long>> COOLDOWNS = new ConcurrentHashMap<>();

    private TechniqueCooldowns() {}

    public static int remainingTicks(ServerPlayer player, TechniqueDefinition technique) {
        // A player or technique with no entry reads a ready tick of 0, which yields 0 remaining;
        // the fallback map is never stored.
        long readyTick = COOLDOWNS.getOrDefault(player.getUUID(), new EnumMap<>(TechniqueDefinition.class))
                .getOrDefault(technique, 0L);
        // If the ready tick is 1100 and the time is 1000, this returns 100; past ticks clamp to 0.
        return (int) Math.max(0L, readyTick - player.serverLevel().getGameTime());
    }

    public static boolean isReady(ServerPlayer player, TechniqueDefinition technique) {
        return remainingTicks(player, technique) <= 0;
    }

    public static void start(ServerPlayer player, TechniqueDefinition technique) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // A 200-tick cooldown with 25% reduction gives 0.75 and 150 ticks; the Math.max keeps at
        // least one tick even at 100% reduction or more.
        double cooldownFraction = 1.0 - data.cooldownReductionPercent() / 100.0;
        int adjustedCooldown = Math.max(1, (int) Math.round(technique.cooldownTicks() * cooldownFraction));
        COOLDOWNS.computeIfAbsent(player.getUUID(), ignored -> new EnumMap<>(TechniqueDefinition.class))
                .put(technique, player.serverLevel().getGameTime() + adjustedCooldown);
    }

    public static void clear(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }
}
