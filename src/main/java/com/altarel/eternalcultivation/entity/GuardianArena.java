/*
 * Runs server-side arenas around guardian bosses. Each arena is a cylinder of radius 28 that
 * reaches from 5 blocks below its centre to 12 above. An encounter starts in one of two ways: a
 * cultivation technique hits the boss from inside the arena, or the boss targets a fighting player
 * within 24 blocks of the centre. After that, bossTick seals in every fighter standing inside and
 * draws the wall. Every player tick, enforce removes flight and mounts from sealed players,
 * returns strays to remembered safe ground and drags airborne players down, while event handlers
 * block teleports and dimension changes out of the arena. An encounter dissolves when its boss
 * dies or no online fighter remains, and a sealed player who dies gets a 90-second grace period
 * measured in overworld game time.
 */
package com.altarel.eternalcultivation.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class GuardianArena {
    /**
     * Horizontal wall radius in blocks. Hits count only from within RADIUS - 1, and enforce
     * remembers safe spots only within RADIUS - 2.
     */
    public static final double RADIUS = 28;
    private static final ResourceLocation FLIGHT_LOCK = ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "guardian_grounding");
    /**
     * Persistent-data key that holds the player's mayfly value from before the lock, so restore
     * can give it back.
     */
    private static final String OLD_FLIGHT = "EternalGuardianOldFlight";
    /**
     * Keyed by boss UUID, so each boss has at most one encounter.
     */
    private static final Map<UUID, Encounter> ENCOUNTERS = new HashMap<>();
    /**
     * Keyed by player UUID; join refuses players already present, so a player belongs to one
     * encounter at a time.
     */
    private static final Map<UUID, Member> MEMBERS = new HashMap<>();
    private record Recovery(ResourceKey<Level> dimension, Vec3 center, long until) {}
    /**
     * Keyed by player UUID; until is an overworld game time, and cleanup prunes entries once it
     * passes.
     */
    private static final Map<UUID, Recovery> RECOVERY = new HashMap<>();
    /**
     * Per player, the game time before which the ward message is not shown again, so it appears at
     * most once per 40 ticks.
     */
    private static final Map<UUID, Long> REJECTED = new HashMap<>();
    private GuardianArena() {}

    /**
     * Only living, unremoved survival-style players are sealed in, count as participants, or join
     * through a hit.
     */
    private static boolean fighter(ServerPlayer p) { return p.isAlive() && !p.isRemoved() && !p.isCreative() && !p.isSpectator(); }

    /** Server-side damage gate shared by both guardians: only cultivation techniques from inside the arena count. */
    public static boolean cultivationHit(Mob boss, DamageSource source) {
        // Kill damage always passes the ward, so commands can still remove the boss.
        if (source.is(DamageTypes.GENERIC_KILL)) return true;
        if (!CultivationDamage.isTechnique(source)) {
            if (source.getEntity() instanceof ServerPlayer p && REJECTED.getOrDefault(p.getUUID(), 0L) <= boss.level().getGameTime()) {
                p.displayClientMessage(Component.literal("Guardian ward: only cultivation techniques can harm this beast."), true);
                REJECTED.put(p.getUUID(), boss.level().getGameTime() + 40);
            }
            return false;
        }
        ServerPlayer p = (ServerPlayer) source.getEntity();
        Vec3 center = center(boss);
        // Refuses hits from another level, from RADIUS - 1 or farther out, or from outside the
        // -5..+12 band; for example, a player 27.5 blocks out gives 756.25 >= 729 and is refused.
        if (p.level() != boss.level() || p.position().subtract(center).horizontalDistanceSqr() >= (RADIUS - 1) * (RADIUS - 1)
                || p.getY() > center.y + 12 || p.getY() < center.y - 5) return false;
        // Creative or spectator hits still count but never join the player to the arena.
        if (fighter(p)) {
            // A qualifying cultivation hit ends any grave-recovery grace.
            RECOVERY.remove(p.getUUID());
            activate(boss);
            Encounter arena = ENCOUNTERS.get(boss.getUUID());
            Member existing = MEMBERS.get(p.getUUID());
            // A player sealed in another live guardian's arena cannot damage this one.
            if (existing != null && existing.encounter != arena && existing.encounter.alive()) return false;
            join(p, arena);
        }
        return true;
    }

    /**
     * Prefers the boss's spring or sanctum anchor, then the centre fixed when its encounter began,
     * and finally the boss's current position.
     */
    public static Vec3 center(Mob boss) {
        BlockPos anchor = boss instanceof JadeflameQilin q ? q.springAnchor()
                : boss instanceof CelestialGuardian g ? g.sanctumAnchor() : null;
        Encounter existing = ENCOUNTERS.get(boss.getUUID());
        return anchor != null ? Vec3.atBottomCenterOf(anchor) : existing != null ? existing.center : boss.position();
    }

    private static void activate(Mob boss) {
        if (!(boss.level() instanceof ServerLevel level) || !boss.isAlive()) return;
        // computeIfAbsent keeps the first centre and colour; a CelestialGuardian uses its kind's
        // colour, and any other boss gets a fixed colour.
        ENCOUNTERS.computeIfAbsent(boss.getUUID(), id -> new Encounter(boss, level, center(boss),
                new DustParticleOptions(
                        boss instanceof CelestialGuardian g ? g.kind().colour() : new Vector3f(0.2F, 0.9F, 0.65F), 1.25F)));
    }

    /** Per-tick guardian logic: keeps the boss inside its arena, seals nearby players in and draws the boundary. */
    public static void bossTick(Mob boss) {
        if (!(boss.level() instanceof ServerLevel level)) return;
        // A dead boss dissolves its arena and frees its members.
        if (!boss.isAlive()) { release(boss); return; }

        GuardianEncounterRules.tick(boss);
        // A boss drops a target that is in grace near this arena.
        if (boss.getTarget() instanceof ServerPlayer target && recovering(target, boss)) boss.setTarget(null);
        // Activation by proximity uses 24 blocks, closer than the 28-block wall.
        if (boss.getTarget() instanceof ServerPlayer p && fighter(p) && p.position().subtract(center(boss)).horizontalDistanceSqr() < 24 * 24) activate(boss);

        Encounter arena = ENCOUNTERS.get(boss.getUUID());
        if (arena == null) return;
        // If the boss is outside its arena, it is frozen and untargeted; it is sent home only when
        // the centre chunk is loaded and its box fits there, otherwise it stays put this tick.
        if (!arena.inside(boss.position())) {
            boss.getNavigation().stop();
            boss.setTarget(null);
            boss.setDeltaMovement(Vec3.ZERO);
            Vec3 home = arena.center;
            if (level.hasChunkAt(BlockPos.containing(home)) && level.noCollision(boss,
                    boss.getBoundingBox().move(home.subtract(boss.position())))) boss.teleportTo(home.x, home.y, home.z);
        }

        // Every fighter not in grace who is standing inside is sealed in; join skips players who
        // are already members.
        for (ServerPlayer player : level.players()) {
            if (!fighter(player) || recovering(player, boss)) continue;
            if (arena.inside(player.position())) join(player, arena);
        }

        // Every 10 ticks, 56 wall points each get three rows 3 blocks apart, and (tickCount % 40)
        // / 20 cycles the height through 0, 0.5, 1.0 and 1.5 so the wall seems to rise.
        if (boss.tickCount % 10 == 0) {
            for (int i = 0; i < 56; i++) {
                double angle = Math.PI * 2 * i / 56, x = arena.center.x + Math.cos(angle) * RADIUS, z = arena.center.z + Math.sin(angle) * RADIUS;
                for (int row = 0; row < 3; row++) level.sendParticles(arena.colour, x, arena.center.y + 0.2 + row * 3 + (boss.tickCount % 40) / 20.0, z, 1, 0, 0.08, 0, 0);
            }
        }
    }

    /**
     * The first safe point comes from safeGround near the player, falling back to the player's own
     * position.
     */
    private static void join(ServerPlayer p, Encounter arena) {
        if (arena == null || MEMBERS.containsKey(p.getUUID())) return;
        Vec3 safe = safeGround(p, arena, p.position());
        MEMBERS.put(p.getUUID(), new Member(arena, safe != null ? safe : p.position()));
        p.displayClientMessage(Component.literal("Guardian arena sealed. Cultivation attacks only. Flight and escape teleports are suppressed."), false);
    }

    /**
     * Grace applies only until its time runs out, in the same dimension and within 64 blocks of
     * this boss's centre, so other guardians far away ignore it.
     */
    public static boolean recovering(ServerPlayer p, Mob boss) {
        Recovery r = RECOVERY.get(p.getUUID());
        return r != null && r.until > p.getServer().overworld().getGameTime() && r.dimension.equals(boss.level().dimension())
                && r.center.distanceToSqr(center(boss)) < 64 * 64;
    }

    public static boolean locked(ServerPlayer p) {
        Member member = MEMBERS.get(p.getUUID());
        return fighter(p) && member != null && member.encounter.alive();
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer p) enforce(p);
    }

    /**
     * Called every tick for every player; anyone not locked, including members whose boss has
     * died, has flight restored and their membership dropped.
     */
    public static void enforce(ServerPlayer p) {
        Member member = MEMBERS.get(p.getUUID());
        if (!locked(p)) { restore(p); MEMBERS.remove(p.getUUID()); return; }
        Encounter arena = member.encounter;

        AttributeInstance flight = p.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        // ADD_MULTIPLIED_TOTAL with -1 scales creative flight by (1 - 1) = 0 for as long as the
        // modifier is present.
        if (flight != null && !flight.hasModifier(FLIGHT_LOCK)) flight.addTransientModifier(new AttributeModifier(
                FLIGHT_LOCK, -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Saved only on the first locked tick, before mayfly is cleared below; otherwise later
        // ticks would overwrite it with false.
        if (!p.getPersistentData().contains(OLD_FLIGHT)) p.getPersistentData().putBoolean(OLD_FLIGHT, p.getAbilities().mayfly);
        if (p.getAbilities().mayfly || p.getAbilities().flying) {
            p.getAbilities().mayfly = false; p.getAbilities().flying = false; p.onUpdateAbilities();
        }
        if (p.isFallFlying()) p.stopFallFlying();
        if (p.isPassenger()) p.stopRiding();

        // Tries the remembered safe point, then 12 blocks +z of the centre; if both fail the
        // player stays put and is retried next tick.
        if (p.level() != arena.level || !arena.inside(p.position())) {
            Vec3 destination = safeGround(p, arena, member.safe);
            if (destination == null) destination = safeGround(p, arena, arena.center.add(0, 0, 12));
            if (destination != null) {
                member.safe = destination;
                p.teleportTo(arena.level, destination.x, destination.y, destination.z, p.getYRot(), p.getXRot());
                p.setDeltaMovement(Vec3.ZERO); p.fallDistance = 0;
            }
            return;
        }

        // Measures the height above the nearest collider or fluid within 16 blocks below the feet.
        BlockHitResult ground = arena.level.clip(new ClipContext(p.position().add(0, .1, 0), p.position().add(0, -16, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, p));
        double height = p.getY() - ground.getLocation().y;
        // Above 2.2 blocks, horizontal speed is damped by 0.85, the player is pushed down at 0.35,
        // and the position drops by min(0.35, height - 1.6); at a height of 2.5 that drop is
        // min(0.35, 0.9) = 0.35.
        if (height > 2.2) {
            p.setDeltaMovement(p.getDeltaMovement().multiply(.85, 0, .85).add(0, -.35, 0));
            p.hurtMarked = true; p.fallDistance = 0;
            Vec3 lower = p.position().add(0, -Math.min(.35, height - 1.6), 0);
            if (arena.level.noCollision(p, p.getBoundingBox().move(lower.subtract(p.position())))) p.connection.teleport(lower.x, lower.y, lower.z, p.getYRot(), p.getXRot());
        }
        // A position becomes the safe point only when the player stands within -0.1..1.5 of a
        // block, is at least 2 blocks inside the wall, is unobstructed and is not in lava.
        if (ground.getType() == HitResult.Type.BLOCK && height >= -.1 && height <= 1.5
                && p.position().subtract(arena.center).horizontalDistanceSqr() < (RADIUS - 2) * (RADIUS - 2)
                && arena.level.noCollision(p) && !p.isInLava()) member.safe = p.position();
    }

    /**
     * Checks square rings of radius 0..4 around wanted, which covers up to 81 columns. Each column
     * is cast from centre.y + 11 down to centre.y - 5, and the first landing point that is loaded,
     * inside RADIUS - 1, fluid-free and fits the player's box is returned, or null if none
     * qualifies.
     */
    private static Vec3 safeGround(ServerPlayer p, Encounter arena, Vec3 wanted) {
        for (int radius = 0; radius <= 4; radius++) for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                // Only ring perimeters are checked, so each column is tested once.
                if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                Vec3 column = new Vec3(wanted.x + dx, arena.center.y + 11, wanted.z + dz);
                if (!arena.level.hasChunkAt(BlockPos.containing(column))) continue;
                BlockHitResult hit = arena.level.clip(new ClipContext(column, column.add(0, -16, 0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, p));
                // Raised 0.01 so the spot sits on the surface rather than inside it.
                Vec3 at = hit.getLocation().add(0, .01, 0);
                if (hit.getType() != HitResult.Type.BLOCK || !arena.inside(at) || at.subtract(arena.center).horizontalDistanceSqr() >= (RADIUS - 1) * (RADIUS - 1)) continue;
                if (!arena.level.getFluidState(BlockPos.containing(at)).isEmpty()) continue;
                if (arena.level.noCollision(p, p.getBoundingBox().move(at.subtract(p.position())))) return at;
            }
        return null;
    }

    private static void restore(ServerPlayer p) {
        AttributeInstance flight = p.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        if (flight != null) flight.removeModifier(FLIGHT_LOCK);
        if (p.getPersistentData().contains(OLD_FLIGHT)) {
            // Creative and spectator players always regain mayfly; otherwise the saved value is
            // used.
            p.getAbilities().mayfly = p.isCreative() || p.isSpectator() || p.getPersistentData().getBoolean(OLD_FLIGHT);
            p.getPersistentData().remove(OLD_FLIGHT);
            p.onUpdateAbilities();
        }
    }

    public static void release(Mob boss) {
        Encounter arena = ENCOUNTERS.remove(boss.getUUID());
        if (arena == null) return;
        // Offline members are dropped without restore; logout has already restored them.
        MEMBERS.entrySet().removeIf(entry -> {
            if (entry.getValue().encounter != arena) return false;
            ServerPlayer p = arena.level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (p != null) { restore(p); p.displayClientMessage(Component.literal("The guardian's arena has dissolved."), true); }
            return true;
        });
    }

    @SubscribeEvent
    public static void cleanup(ServerTickEvent.Post event) {
        // Copied because release removes entries from ENCOUNTERS during the loop.
        for (Encounter arena : List.copyOf(ENCOUNTERS.values())) {
            boolean participants = MEMBERS.entrySet().stream().anyMatch(e -> e.getValue().encounter == arena
                    && Optional.ofNullable(event.getServer().getPlayerList().getPlayer(e.getKey())).filter(GuardianArena::fighter).isPresent());
            if (!arena.alive()) release(arena.boss);
            else if (!participants) { GuardianEncounterRules.reset(arena.boss); release(arena.boss); }
        }
        long now = event.getServer().overworld().getGameTime();
        RECOVERY.values().removeIf(r -> r.until <= now);
        REJECTED.values().removeIf(t -> t <= now);
    }

    @SubscribeEvent
    public static void teleport(EntityTeleportEvent event) {
        // Teleports whose target stays inside the arena are allowed.
        if (event.getEntity() instanceof ServerPlayer p && locked(p) && !MEMBERS.get(p.getUUID()).encounter.inside(event.getTarget())) {
            event.setCanceled(true);
            p.displayClientMessage(Component.literal("The guardian's ward blocks escape teleportation."), true);
        }
    }

    @SubscribeEvent
    public static void dimension(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && locked(p)) {
            Encounter arena = MEMBERS.get(p.getUUID()).encounter;
            // While in the arena's level, every dimension change is cancelled; from elsewhere,
            // only travel back to the arena's dimension is allowed.
            if (p.level() == arena.level || !event.getDimension().equals(arena.level.dimension())) event.setCanceled(true);
        }
    }

    /**
     * LOWEST priority makes this run after handlers registered at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Member member = MEMBERS.remove(p.getUUID());
        if (member != null) {
            // 1800 ticks is 90 seconds at 20 ticks per second, matching the message.
            RECOVERY.put(p.getUUID(), new Recovery(member.encounter.level.dimension(), member.encounter.center,
                    p.getServer().overworld().getGameTime() + 1_800));
            p.sendSystemMessage(Component.literal(
                    "90-second guardian grave-recovery grace: the guardian ignores you and its ward will not trap you. A cultivation attack ends the grace."));
        }
        // Runs for every player death, member or not.
        restore(p);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) { MEMBERS.remove(p.getUUID()); restore(p); }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { ENCOUNTERS.clear(); MEMBERS.clear(); RECOVERY.clear(); REJECTED.clear(); }

    private record Encounter(Mob boss, ServerLevel level, Vec3 center, DustParticleOptions colour) {
        /**
         * An encounter also ends if its boss leaves the level it started in.
         */
        boolean alive() { return boss.isAlive() && !boss.isRemoved() && boss.level() == level; }
        boolean inside(Vec3 p) { return p.subtract(center).horizontalDistanceSqr() < RADIUS * RADIUS && p.y >= center.y - 5 && p.y <= center.y + 12; }
    }
    /**
     * safe is the only mutable field and is updated by enforce as the player moves.
     */
    private static final class Member { final Encounter encounter; Vec3 safe; Member(Encounter encounter, Vec3 safe) { this.encounter = encounter; this.safe = safe; } }
}
