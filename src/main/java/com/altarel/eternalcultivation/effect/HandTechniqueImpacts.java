/*
 * Fist and palm strikes run in two phases. cast finds an impact point along the player's view and
 * starts a per-technique travelling visual through CombatTechniqueEffects. It then queues a
 * Pending strike, due at the current game time plus TechniqueChoreography.handImpact. The
 * server-tick handler walks the shared static PENDING list and drops strikes whose owner is dead,
 * removed, a spectator or in another level. It plays a release sound IMPACT_TICKS before the due
 * tick, then calls detonate. detonate damages, knocks back and debuffs valid targets within the
 * radius that have a clear line to the center, and logout and server stop purge queued strikes.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Fist and palm arts: the energy travels to the impact point, then detonates after a delay.
 * Only targets with a clear line from the impact point are hit.
 */
@EventBusSubscriber(modid = "eternal_cultivation")
public final class HandTechniqueImpacts {
    /** Presentation starts this many ticks before the moment damage can apply. */
    public static final int IMPACT_TICKS = 9;
    /**
     * Strikes waiting for their due tick, shared by all players and levels; entries leave when
     * they fire, when their owner becomes invalid, on logout or on server stop.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * due is an absolute game time of level; keeping the level lets a dimension change cancel the
     * strike.
     */
    private record Pending(ServerPlayer owner, ServerLevel level, TechniqueDefinition technique, Vec3 center, long due) {}

    private HandTechniqueImpacts() {}

    /** Radius used both for targets and for the client visual's scale. */
    public static double radius(TechniqueDefinition technique) {
        // areaRadius is kept between 1 and 128, e.g. 0.5 becomes 1.0 and 300 becomes 128.
        return Math.clamp(technique.areaRadius(), 1.0, 128.0);
    }
    /**
     * Rejects the caster, dead entities, spectators, allies in either direction and the caster's
     * own pets. Players are hit only if they are not creative, the server allows PvP and
     * canHarmPlayer agrees.
     */
    public static boolean validTarget(ServerPlayer player, LivingEntity target) {
        return target != player && target.isAlive() && !target.isSpectator() && !target.isAlliedTo(player) && !player.isAlliedTo(target)
                && !(target instanceof OwnableEntity pet && player.getUUID().equals(pet.getOwnerUUID()))
                && (!(target instanceof ServerPlayer other) || !other.isCreative() && player.getServer().isPvpAllowed() && player.canHarmPlayer(other));
    }

    /** Uses the real forward hitbox while refusing to inspect unloaded terrain. */
    public static Vec3 impactPoint(ServerPlayer player, TechniqueDefinition technique) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getLookAngle().normalize();
        // Reach is capped at 192 blocks and floored at 0.
        double range = Math.clamp(technique.range(), 0.0,
                192.0);
        while (range > 0.0 && !level.hasChunksAt(BlockPos.containing(start), BlockPos.containing(start.add(direction.scale(range))))) range--;
        Vec3 end = start.add(direction.scale(range));
        BlockHitResult block = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The endpoint is pulled 0.04 back along the ray so it sits just in front of the struck
        // face instead of on the block.
        if (block.getType() == HitResult.Type.BLOCK) end = block.getLocation().subtract(direction.scale(0.04));

        // Distances are squared; only entity hits nearer than the block or range limit replace the
        // endpoint.
        double closest = start.distanceToSqr(end);
        Vec3 impact = end;
        // The search box covers the whole segment, grown by one block, and only entities that pass
        // validTarget are tested.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1.0),
                candidate -> validTarget(player, candidate))) {
            // Hitboxes are grown by 0.15 so grazing rays still count; clip yields the entry point
            // on the box.
            Optional<Vec3> hit = target.getBoundingBox().inflate(0.15).clip(start, end);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < closest) {
                closest = start.distanceToSqr(hit.get());
                impact = hit.get();
            }
        }
        // The nearest entity entry point wins, else the block face, else the end of the reach.
        return impact;
    }

    /** Launches the travelling visual and queues the real strike. */
    public static int cast(ServerPlayer player, TechniqueDefinition technique) {
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 center = impactPoint(player, technique);
        // Techniques without a hand visual take the default branch, return 0 and are never queued,
        // so they deal no damage here.
        switch (technique) {
            case FIREFLY_FIST, REEDWIND_PALM -> CombatTechniqueEffects.wanderingHand(player, technique, start, center);
            case STONEBREAKER_FIST -> CombatTechniqueEffects.stonebreakerFist(player, start, direction, center);
            case HEAVEN_SHATTERING_FIST -> CombatTechniqueEffects.heavenShatteringFist(player, start, direction, center);
            case TEN_DIRECTIONS_DIVINE_FIST -> CombatTechniqueEffects.tenDirectionsDivineFist(player, start, direction, center);
            case FLOWING_WATER_PALM -> CombatTechniqueEffects.flowingWaterPalm(player, start, direction, center);
            case GREAT_VOID_PALM -> CombatTechniqueEffects.greatVoidPalm(player, start, direction, center);
            case HEAVENLY_JUDGMENT_PALM -> CombatTechniqueEffects.heavenlyJudgmentPalm(player, start, direction, center);
            case HEAVENLY_DEMON_GOD_FIST, HEAVENLY_DEMON_GOD_PALM -> CombatTechniqueEffects.demonGodHand(player, technique, start, center);
            default -> { return 0; }
        }

        // Damage lands once the choreography reaches its impact tick.
        PENDING.add(new Pending(player, player.serverLevel(), technique, center,
                player.serverLevel().getGameTime() + TechniqueChoreography.handImpact(technique)));
        // Returns -1 once the strike is queued, as distinct from the 0 of unsupported techniques.
        return -1;
    }
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // An explicit iterator lets entries be removed during the walk.
        for (Iterator<Pending> iterator = PENDING.iterator(); iterator.hasNext();) {
            Pending strike = iterator.next();
            // The strike is cancelled if the owner is dead, removed, a spectator or has changed
            // level since casting.
            if (!strike.owner.isAlive() || strike.owner.isRemoved() || strike.owner.isSpectator() || strike.owner.level() != strike.level) {
                iterator.remove();
                continue;
            }

            // The release sound plays IMPACT_TICKS before the strike lands.
            if (strike.level.getGameTime() == strike.due - IMPACT_TICKS) {
                TechniqueSounds.release(strike.level, strike.owner.position(), strike.technique);
            }
            if (strike.level.getGameTime() < strike.due) continue;
            // Removed before detonating so each strike fires once.
            iterator.remove();
            int hit = detonate(strike.owner, strike.technique, strike.center);
            // Shown on the action bar, e.g. "… • 1 target hit" or "… • 3 targets hit".
            strike.owner.displayClientMessage(Component.literal(strike.technique.displayName() + " • " + hit + " target" + (hit == 1 ? "" : "s") + " hit"), true);
        }
    }
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Matches by UUID, dropping every strike owned by the departing player.
        PENDING.removeIf(pending -> pending.owner.getUUID().equals(event.getEntity().getUUID()));
    }
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { PENDING.clear(); }

    /** A target is exposed when its middle or eyes have a clear line to the center. */
    public static boolean exposed(ServerPlayer player, Vec3 center, LivingEntity target) {
        // The middle is the feet position raised by half the hitbox height.
        Vec3 middle = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        for (Vec3 point : List.of(middle, target.getEyePosition())) {
            // A point whose chunks are not loaded is skipped and counts as blocked.
            if (!player.serverLevel().hasChunksAt(BlockPos.containing(center), BlockPos.containing(point))) continue;
            // A MISS means no block collider lies between the center and the point.
            if (player.serverLevel().clip(new ClipContext(center, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    /** Applies one strike at {@code center}. */
    public static int detonate(ServerPlayer player, TechniqueDefinition technique, Vec3 center) {
        ServerLevel level = player.serverLevel();
        double radius = radius(technique);
        int hit = 0;
        // One damage source is shared by every target of the strike.
        DamageSource damage = CultivationDamage.impact(player);
        // The cube of half-size radius gathers candidates; the distance check below trims it to a
        // sphere measured from each target's middle.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                entity -> validTarget(player, entity))) {
            Vec3 middle = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            double distance = middle.distanceTo(center);
            if (distance > radius || !exposed(player, center, target)) continue;

            // Damage falls off to 35% at the edge of the radius.
            float falloff = (float) (1.0 - 0.65 * Math.clamp(distance / radius, 0.0, 1.0));
            // When hurt reports no damage, for example during invulnerability ticks, the target is
            // not counted and gets no knockback or effects.
            if (!target.hurt(damage, technique.baseDamage() * falloff)) continue;
            hit++;

            // Knock the target away from the center.
            Vec3 away = middle.subtract(center).normalize();
            // Wandering attacks push 0.25 × falloff. Others push (0.7 + min(2.5, 0.2 × radius)) ×
            // falloff, e.g. radius 8 gives 2.3, and the bonus caps at radius 12.5.
            double force = (technique.isWanderingAttack() ? 0.25 : 0.7 + Math.min(2.5, radius * 0.2)) * falloff;
            target.setDeltaMovement(target.getDeltaMovement().add(away.scale(force)).add(0.0, 0.15 * falloff, 0.0));
            // Flags the velocity change so it is sent to the client.
            target.hurtMarked = true;

            // Durations are in ticks and amplifiers are zero-based, so amplifier 3 is level IV.
            switch (technique) {
                case TEN_DIRECTIONS_DIVINE_FIST -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 3));
                case FLOWING_WATER_PALM -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1));
                case GREAT_VOID_PALM -> { target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2)); target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1)); }
                case HEAVENLY_JUDGMENT_PALM -> { target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 220, 5)); target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 220, 4)); target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 140, 0)); }
                case HEAVENLY_DEMON_GOD_FIST, HEAVENLY_DEMON_GOD_PALM -> { target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 3)); if (technique == TechniqueDefinition.HEAVENLY_DEMON_GOD_PALM) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 3)); }
                default -> { }
            }
        }

        // The radius scales the client visual.
        new CultivationVisualPayload(CultivationVisualPayload.BURST, technique.ordinal(), player.getId(), center, center.add(0,1,0), 18, (float) radius).broadcast(level);
        // Both the burst visual and the impact sound play even when nothing was hit.
        TechniqueSounds.impact(level, center, technique);
        return hit;
    }
}
