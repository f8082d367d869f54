/*
 * Keeps each player's aura in step with the player and everyone tracking them. Each player tick
 * may build a fresh snapshot, compare it with the cached one in LAST, and broadcast on change or
 * periodically. Tracking start and stop send a direct snapshot to the viewer, and login sends the
 * player's own. LAST is keyed by UUID and emptied on logout and server stop.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.KiAuraPayload;
import com.altarel.eternalcultivation.progression.CultivationTrials;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Syncs each player's Ki aura to themselves and to players tracking them. */
@EventBusSubscriber(modid = "eternal_cultivation")
public final class KiAuraSync {
    /**
     * The last snapshot built for each player, used to detect changes.
     */
    private static final Map<UUID, KiAuraPayload> LAST = new HashMap<>();
    private KiAuraSync() {}
    /**
     * remove marks the payload as a removal; the profile reads the HideAura flag from the player's
     * ascension data.
     */
    public static KiAuraPayload snapshot(ServerPlayer player, boolean remove) {
        return new KiAuraPayload(player.getId(), player.getUUID(), player.level().dimension().location(),
                KiAuraProfile.from(player.getData(ModAttachments.CULTIVATION), CultivationTrials.ascended(player),
                        player.getData(ModAttachments.ASCENSION).getBoolean("HideAura")), remove);
    }
    @SubscribeEvent public static void tick(PlayerTickEvent.Post event) {
        // Skips fake players and any player object that is not the one currently registered under
        // its UUID.
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer
                || player.server.getPlayerList().getPlayer(player.getUUID()) != player) return;
        KiAuraPayload old = LAST.get(player.getUUID());
        // Off the 20-tick beat, rebuilding happens only with no cached entry or when the
        // meditating state differs from the cache, so meditation toggles go out at once.
        if (player.tickCount % 20 != 0 && old != null
                && old.profile().flag(KiAuraProfile.MEDITATING)
                == player.getData(ModAttachments.CULTIVATION).meditating()) return;
        KiAuraPayload next = snapshot(player, false);
        // put hands back the previous snapshot for comparison.
        KiAuraPayload previous = LAST.put(player.getUUID(), next);
        // Every 100 ticks it resends unchanged data; since 100 is a multiple of 20 those ticks
        // always reach here.
        if (!next.equals(previous) || player.tickCount % 100 == 0) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, next);
        }
    }
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target) {
            // Gives a new viewer the target's aura at once rather than at the next change.
            PacketDistributor.sendToPlayer(viewer, snapshot(target, false));
        }
    }
    @SubscribeEvent public static void stopTracking(PlayerEvent.StopTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target) {
            PacketDistributor.sendToPlayer(viewer, snapshot(target, true));
        }
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PacketDistributor.sendToPlayer(player, snapshot(player, false));
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { LAST.remove(event.getEntity().getUUID()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { LAST.clear(); }
}
