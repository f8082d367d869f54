/*
 * Tracks each weapon technique cast from the moment it is planned until all of its flights have
 * landed, advancing them once per server tick. cast plans flights through WeaponManifestations,
 * broadcasts them and queues a Cast. tick derives each flight's tip position from the cast's age
 * in game ticks and sweeps the segment covered since the previous tick for targets. When the first
 * flight arrives, it also fires an area burst with sound and visuals. A per-cast set of hit UUIDs
 * lets a target be damaged at most once per cast, and casts are dropped when their owner leaves,
 * dies, changes dimension, logs out or the server stops.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueComprehension;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Resolves weapon technique flights, terminal shockwaves, and hits on the server tick. */
@EventBusSubscriber(modid = "eternal_cultivation")
public final class WeaponTechniqueImpacts {
    /**
     * Shared queue of pending casts, filled by cast, capped at 1024 there, and pruned by tick,
     * logout and stop.
     */
    private static final List<Cast> ACTIVE = new ArrayList<>();

    private WeaponTechniqueImpacts() {
    }

    /**
     * Returns 0 when nothing is queued, either because the queue is full or because the plan
     * produced no flights, and returns -1 once the cast is queued and its flights have been
     * broadcast.
     */
    public static int cast(ServerPlayer player, TechniqueDefinition art) {
        if (ACTIVE.size() >= 1024) {
            return 0;
        }
        List<CultivationVisualPayload> flights = WeaponManifestations.plan(player, art, player.getEyePosition(),
                player.getLookAngle());
        if (flights.isEmpty()) {
            return 0;
        }
        ACTIVE.add(new Cast(player, art, flights));
        for (CultivationVisualPayload flight : flights) {
            flight.broadcast(player.serverLevel());
        }
        return -1;
    }

    public static int pendingCount() {
        return ACTIVE.size();
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // An explicit iterator lets expired or invalid casts be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Cast> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Cast cast = it.next();
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(cast.owner);
            if (p == null || !p.isAlive() || p.isRemoved() || p.isSpectator() || p.level().dimension() != cast.dimension) {
                it.remove();
                continue;
            }
            // Age in ticks since the cast was created; it is negative only if game time moved
            // backwards, which the guard below treats as expired.
            double age = p.level().getGameTime() - cast.born;
            if (age < 0 || age > 110.0D) { // generous global guard; per-arc guard below
                it.remove();
                continue;
            }
            // The release sound plays once, on the first tick the age reaches the art's
            // preparation, at the first flight's start.
            if (!cast.released && age >= TechniqueChoreography.preparation(cast.art)) {
                cast.released = true;
                TechniqueSounds.release(p.serverLevel(), cast.flights.getFirst().start(), cast.art);
            }
            // Stays true only if every flight is past its sweep window; a flight still preparing
            // or still sweeping keeps the cast queued.
            boolean finished = true;
            for (int i = 0; i < cast.flights.size(); i++) {
                CultivationVisualPayload flight = cast.flights.get(i);
                double arrival = WeaponManifestations.arrival(flight);
                if (age < WeaponManifestations.preparation(flight)) {
                    finished = false;
                    continue;
                }
                // Sweeping continues one tick past the arrival rounded up, so with an arrival of
                // 7.3 the flight still sweeps through age 9.
                if (age > Math.ceil(arrival) + 1.0D) {
                    continue;
                }
                finished = false;
                // Sweeps from the tip one tick ago to the tip now, clamped at arrival, so
                // consecutive ticks cover the path without gaps.
                Vec3 from = WeaponManifestations.tipAt(flight, Math.max(0.0D, age - 1.0D));
                Vec3 to = WeaponManifestations.tipAt(flight, Math.min(age, arrival));
                // Saber arts sweep 3.0 wide, Seven Stars 1.8 and others 1.5, scaled by
                // comprehension; for example, a saber at a 1.2 radius factor sweeps 3.6.
                double width = (cast.art.category() == TechniqueCategory.SABER ? 3.0D
                    : cast.art == TechniqueDefinition.SEVEN_STARS_SWORD_CANON ? 1.8D : 1.5D)
                    * TechniqueComprehension.radius(cast.variant);
                strike(p, cast, from, to, width, false);
                // burst.add returns true only the first time an index is recorded, so each flight
                // bursts once, and only flight 0 produces sound, area damage and the visual.
                if (age >= arrival && cast.burst.add(i) && i == 0) {
                    TechniqueSounds.impact(p.serverLevel(), flight.end(), cast.art);
                    double radius = cast.art.areaRadius() * TechniqueComprehension.radius(cast.variant);
                    // With from equal to to, strike measures plain distance from the end point
                    // against the area radius.
                    strike(p, cast, flight.end(), flight.end(), radius, true);
                    new CultivationVisualPayload(CultivationVisualPayload.BURST, cast.art.ordinal(), p.getId(), flight.end(),
                        flight.end().add(0.0D, 1.0D, 0.0D), 16, (float) radius)
                        .broadcast(p.serverLevel());
                }
            }
            if (finished) {
                it.remove();
            }
        }
    }

    private static void strike(ServerPlayer p, Cast cast, Vec3 from, Vec3 to, double radius,
                               boolean impact) {
        // Skips the strike when the chunks spanning the segment are not loaded.
        if (!p.serverLevel().hasChunksAt(BlockPos.containing(from), BlockPos.containing(to))) {
            return;
        }
        for (LivingEntity target : p.serverLevel().getEntitiesOfClass(LivingEntity.class,
            new AABB(from, to).inflate(radius), t -> HandTechniqueImpacts.validTarget(p, t))) {
            // At most 128 distinct targets per cast; targets already damaged by this cast are
            // skipped.
            if (cast.hit.size() >= 128 || cast.hit.contains(target.getUUID())) {
                continue;
            }
            Vec3 center = target.getBoundingBox().getCenter();
            Vec3 delta = to.subtract(from);
            // Projects the target's center onto the segment, clamped to [0,1]; a zero-length
            // segment uses from. For example, from (0,0,0), to (10,0,0) and center (4,2,0) give a
            // fraction of 0.4, nearest (4,0,0) and a squared distance of 4.
            double fraction = delta.lengthSqr() < 1.0E-5D ? 0.0D
                : Math.clamp(center.subtract(from).dot(delta) / delta.lengthSqr(), 0.0D, 1.0D);
            Vec3 nearest = from.add(delta.scale(fraction));
            if (center.distanceToSqr(nearest) > radius * radius
                || !HandTechniqueImpacts.exposed(p, nearest, target)) {
                continue;
            }
            double impactRadius = cast.art.areaRadius() * TechniqueComprehension.radius(cast.variant);
            // A hit counts as an endpoint hit during a burst, or when the center lies within the
            // area radius of the first flight's end.
            boolean endpoint = impact || center.distanceToSqr(cast.flights.getFirst().end())
                <= impactRadius * impactRadius;
            boolean heavy = cast.art.category() == TechniqueCategory.SABER
                || cast.art == TechniqueDefinition.AZURE_DRAGON_SPEAR_ART;
            // Endpoint hits deal 1.15× for saber and Azure Dragon arts and 1.0× otherwise; Seven
            // Stars sweep hits deal 0.7×; the result is then scaled by comprehension damage.
            float multiplier = endpoint ? (heavy ? 1.15F : 1.0F)
                : cast.art == TechniqueDefinition.SEVEN_STARS_SWORD_CANON ? 0.7F : 1.0F;
            multiplier *= TechniqueComprehension.damage(cast.variant);
            // A target is recorded only when hurt succeeds, so a rejected hit can be retried on
            // later ticks.
            if (target.hurt(CultivationDamage.strike(p), cast.art.baseDamage() * multiplier)) {
                cast.hit.add(target.getUUID());
                // Saber arts knock back 3.0 everywhere, others 2.2 at the endpoint and 1.25 along
                // the sweep, pushed away from the caster horizontally.
                target.knockback(cast.art.category() == TechniqueCategory.SABER ? 3.0D
                    : endpoint ? 2.2D : 1.25D, p.getX() - target.getX(), p.getZ() - target.getZ());
                if (cast.art == TechniqueDefinition.SEVEN_STARS_SWORD_CANON) {
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
                }
                if (cast.art == TechniqueDefinition.AZURE_DRAGON_SPEAR_ART) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
                    // Drives the target along the first flight's direction at 1.35 with a small
                    // upward lift.
                    target.setDeltaMovement(target.getDeltaMovement().add(cast.flights.getFirst().end()
                        .subtract(cast.flights.getFirst().start()).normalize().scale(1.35D))
                        .add(0.0D, 0.18D, 0.0D));
                }
                if (cast.art.category() == TechniqueCategory.SABER) {
                    target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.45D, 0.0D));
                }
                // Flags the target so its changed velocity is sent to clients.
                target.hurtMarked = true;
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.removeIf(c -> c.owner.equals(event.getEntity().getUUID()));
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // The list is static, so clearing it keeps casts from surviving into a later server
        // started in the same process.
        ACTIVE.clear();
    }

    /**
     * Per-cast state; the owner is kept as a UUID and looked up again on each tick.
     */
    private static final class Cast {
        final UUID owner;
        final ResourceKey<Level> dimension;
        final long born;
        final TechniqueDefinition art;
        final List<CultivationVisualPayload> flights;
        final Set<UUID> hit = new HashSet<>();
        /**
         * Indices of flights that have already resolved their arrival.
         */
        final Set<Integer> burst = new HashSet<>();
        final int variant;
        boolean released;

        Cast(ServerPlayer p, TechniqueDefinition art, List<CultivationVisualPayload> flights) {
            this.owner = p.getUUID();
            this.dimension = p.level().dimension();
            this.born = p.level().getGameTime();
            this.art = art;
            this.flights = flights;
            // Comprehension variant fixed at cast time for all later width, radius and damage
            // scaling.
            variant = TechniqueComprehension.choice(p, art);
        }
    }
}
