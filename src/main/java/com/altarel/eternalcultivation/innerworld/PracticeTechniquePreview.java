/*
 * Runs short cosmetic technique previews for players standing at their practice pavilion. start
 * broadcasts the opening visuals, animation and gather sound at once, then records one pending
 * preview per player. Each server tick then plays the release sound and the closing burst for each
 * record. A record is dropped when its owner leaves, dies, changes dimension, walks away or the
 * preview ages out. Logout and server stop clear the shared map so no record outlives its player
 * or the server.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.effect.TechniqueSounds;
import com.altarel.eternalcultivation.effect.WeaponManifestations;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.network.TechniqueAnimationPayload;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Short-lived cosmetic technique previews in the practice pavilion, sent through the combat visual payloads. */
@EventBusSubscriber(modid = "eternal_cultivation")
public final class PracticeTechniquePreview {
    /**
     * born is the level game time at start, due is the age in ticks at which the burst fires, and
     * impact is where it lands.
     */
    private record Preview(UUID owner, ResourceKey<Level> dimension, long born,
                           TechniqueDefinition art, Vec3 origin, Vec3 impact, int due, float radius) {
    }

    /**
     * Keyed by player UUID, so a new preview from the same player replaces the pending one.
     */
    private static final Map<UUID, Preview> ACTIVE = new HashMap<>();

    private PracticeTechniquePreview() {}

    /**
     * Returns false and records nothing when the map is full or the weapon plan yields no flights;
     * otherwise it broadcasts the opening effects and stores the preview.
     */
    public static boolean start(ServerPlayer p, TechniqueDefinition art) {
        // Caps pending previews at 128, but a player who already has one may still replace it.
        if (ACTIVE.size() >= 128 && !ACTIVE.containsKey(p.getUUID())) return false;
        Vec3 origin = p.getEyePosition();
        // Range is capped at 18 blocks, so an art with range 30 lands 18 blocks along the look
        // direction.
        Vec3 end = origin.add(p.getLookAngle().scale(Math.min(18, art.range())));
        int due = TechniqueChoreography.handImpact(art);
        float radius = (float) Math.min(12, art.areaRadius());
        if (WeaponManifestations.supports(art)) {
            List<CultivationVisualPayload> flights =
                    WeaponManifestations.plan(p, art, origin, p.getLookAngle());
            if (flights.isEmpty()) return false;
            for (CultivationVisualPayload flight : flights) {
                flight.broadcast(p.serverLevel());
            }
            // With weapon flights, the first flight's end point and rounded-up arrival time
            // replace the straight-line impact and the hand timing.
            end = flights.getFirst().end();
            due = (int) Math.ceil(WeaponManifestations.arrival(flights.getFirst()));
        } else {
            // The strike visual lasts 14 ticks past the impact tick, so it overlaps the burst.
            new CultivationVisualPayload(CultivationVisualPayload.STRIKE, art.ordinal(), p.getId(), origin, end,
                    due + 14, radius).broadcast(p.serverLevel());
        }
        TechniqueAnimationPayload.broadcast(p, TechniqueChoreography.animation(art),
                TechniqueChoreography.duration(art));
        TechniqueSounds.play(p.serverLevel(), origin, "ki_gather", 0.45F);
        ACTIVE.put(p.getUUID(), new Preview(p.getUUID(), p.level().dimension(),
                p.level().getGameTime(), art, origin, end, due, radius));
        return true;
    }

    @SubscribeEvent public static void tick(ServerTickEvent.Post event) {
        var it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Preview v = it.next();
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(v.owner());
            if (p == null || !p.isAlive() || p.isSpectator()
                    || p.level().dimension() != v.dimension() || !TechniquePavilion.near(p)) {
                it.remove();
                continue;
            }
            long age = p.level().getGameTime() - v.born();
            // A negative age, as after a clock change, or an age over 100 ticks drops the preview
            // without a burst.
            if (age < 0 || age > 100) { it.remove(); continue; }
            // The equality test plays the release sound once, on that exact tick.
            if (age == TechniqueChoreography.preparation(v.art())) {
                TechniqueSounds.release(p.serverLevel(), v.origin(), v.art());
            }
            // The burst and impact sound fire once, then the entry is removed. The burst lasts 16
            // ticks and is drawn from the impact point to one block above it.
            if (age >= v.due()) {
                new CultivationVisualPayload(CultivationVisualPayload.BURST, v.art().ordinal(), p.getId(), v.impact(),
                        v.impact().add(0.0, 1.0, 0.0), 16, v.radius()).broadcast(p.serverLevel());
                TechniqueSounds.impact(p.serverLevel(), v.impact(), v.art());
                it.remove();
            }
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { ACTIVE.remove(e.getEntity().getUUID()); }
    @SubscribeEvent public static void stop(ServerStoppedEvent e) { ACTIVE.clear(); }
}
