/*
 * Drives one sect NPC's fight against players of a rival path, holding the target, an in-flight
 * technique and its timing as mutable state. The NPC calls tick every game tick. tick drops
 * invalid targets and scans for a new one every 10 ticks. With a cast in flight, it moves through
 * the windup warnings, the release visuals and then the impact. With no cast, it chases, picks a
 * technique or attempts a melee strike. Rank turns the NPC's role into realm and combat numbers.
 * reset is the single way to clear the state, and it pushes the next cast back 20 ticks.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.NpcTechniquePresentation;
import com.altarel.eternalcultivation.effect.TechniqueSounds;
import com.altarel.eternalcultivation.effect.WeaponManifestations;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class SectCombat {
    public static final double NOTICE_RANGE = 16.0D;
    public static final double CHASE_RANGE = 24.0D;
    public static final double HOME_RANGE = 24.0D;
    public static final int WINDUP_TICKS = 30;

    /**
     * The constructor takes damageScale before recovery, matching the literal order. For OUTER,
     * 0.10F is the damage scale and 50 is the recovery in ticks. realm limits which techniques the
     * NPC may cast, damageCap bounds technique damage, and recovery is the wait after an impact
     * before the next cast.
     */
    public enum Rank {
        OUTER(3, 320, 6, 0, 6, 30, 0.10F, 50),
        INNER(5, 700, 10, 2, 10, 65, 0.14F, 46),
        SPECIALIST(6, 1400, 14, 4, 16, 110, 0.18F, 42),
        ELDER(8, 2800, 18, 6, 24, 180, 0.23F, 38),
        VENERABLE(9, 4800, 22, 8, 34, 280, 0.29F, 34),
        LEADER(10, 8000, 26, 10, 48, 420, 0.36F, 30);

        public final int realm;
        public final int health;
        public final int armor;
        public final int toughness;
        public final int melee;
        public final int damageCap;
        public final int recovery;
        public final float damageScale;

        Rank(int realm, int health, int armor, int toughness, int melee, int damageCap, float damageScale, int recovery) {
            this.realm = realm;
            this.health = health;
            this.armor = armor;
            this.toughness = toughness;
            this.melee = melee;
            this.damageCap = damageCap;
            this.damageScale = damageScale;
            this.recovery = recovery;
        }
    }

    private static final DustParticleOptions WARNING =
            new DustParticleOptions(new Vector3f(1.0F, 0.35F, 0.08F), 1.1F);
    private final SectCultivator npc;
    /**
     * Maps each technique to the game tick at which it may be cast again. Techniques with no entry
     * count as ready.
     */
    private final EnumMap<TechniqueDefinition, Long> cooldowns =
            new EnumMap<>(TechniqueDefinition.class);
    private TechniqueDefinition casting;
    private Vec3 origin;
    private Vec3 aim;
    /**
     * releaseAt and impactAt are absolute game ticks fixed when a cast begins.
     */
    private long releaseAt;
    private long impactAt;
    private long nextCast;
    private long nextMelee;
    private boolean released;
    /**
     * Counts consecutive ticks without line of sight. More than 40 drops the target entirely.
     */
    private int unseenTicks;
    public SectCombat(SectCultivator npc) {
        this.npc = npc;
    }

    /**
     * Instructors and alchemists share SPECIALIST, and any unlisted role falls back to OUTER.
     */
    public static Rank rank(int role) {
        return switch (role) {
            case SectCultivator.INSTRUCTOR, SectCultivator.ALCHEMIST -> Rank.SPECIALIST;
            case SectCultivator.LEADER -> Rank.LEADER;
            case SectCultivator.INNER -> Rank.INNER;
            case SectCultivator.ELDER -> Rank.ELDER;
            case SectCultivator.VENERABLE -> Rank.VENERABLE;
            default -> Rank.OUTER;
        };
    }

    /**
     * Unpledged NPCs get no techniques. Otherwise the list holds the active combat techniques of
     * the NPC's own path whose required realm index is at most the rank realm, in enum order.
     */
    public static List<TechniqueDefinition> arts(CultivationPath path, int role) {
        if (path == CultivationPath.UNPLEDGED) return List.of();
        int realm = rank(role).realm;
        return Arrays.stream(TechniqueDefinition.values())
                .filter(t -> t.path() == path && t.isActiveCombatTechnique()
                        && t.requiredRealm().index() <= realm)
                .toList();
    }

    /**
     * Damage is baseDamage times the rank scale, capped at damageCap and floored at 0. Example for
     * ELDER: a base of 500 gives 115, while a base of 1000 gives 230, which the cap cuts to 180.
     */
    public static float damage(int role, TechniqueDefinition art) {
        Rank r = rank(role);
        return Math.max(0.0F, Math.min(r.damageCap, art.baseDamage() * r.damageScale));
    }

    /**
     * Unpledged players are never opposing, so the NPC ignores them.
     */
    public boolean opposing(Player player) {
        CultivationPath path = player.getData(ModAttachments.CULTIVATION).path();
        return path != CultivationPath.UNPLEDGED && path != npc.path();
    }

    public boolean hostile(Player player) {
        return opposing(player) && player.isAlive() && !player.isCreative()
                && !player.isSpectator() && player.level() == npc.level()
                && npc.level().getDifficulty() != Difficulty.PEACEFUL;
    }

    /**
     * The operators group as "no restriction, or both distances hold". The NPC must be within 24
     * blocks of its home center, and the player within 32 blocks of it, since 1024 is 32 squared.
     */
    private boolean withinHome(Player player) {
        return !npc.hasRestriction()
                || npc.getRestrictCenter().distToCenterSqr(npc.position())
                <= HOME_RANGE * HOME_RANGE
                && npc.getRestrictCenter().distToCenterSqr(player.position())
                <= 1024.0D;
    }

    public boolean validTarget(Player player) {
        return npc.isAlive() && hostile(player)
                && npc.distanceToSqr(player) <= CHASE_RANGE * CHASE_RANGE
                && withinHome(player);
    }

    public TechniqueDefinition casting() {
        return casting;
    }

    /**
     * The presentation is cleared only when a cast was in flight. The 20-tick delay stops the NPC
     * casting at once if it picks up a target right away.
     */
    public void reset() {
        if (casting != null) {
            NpcTechniquePresentation.clear(npc, true);
        }
        npc.setTarget(null);
        npc.getNavigation().stop();
        casting = null;
        origin = null;
        aim = null;
        released = false;
        unseenTicks = 0;
        nextCast = npc.level().getGameTime() + 20L;
    }

    public void tick() {
        if (!(npc.level() instanceof ServerLevel level) || !npc.isAlive()) return;
        long now = level.getGameTime();
        if (npc.isNoAi()) {
            reset();
            return;
        }
        // Drops a target that is not a server player or has stopped being valid.
        if (npc.getTarget() != null && !(npc.getTarget() instanceof ServerPlayer serverTarget && validTarget(serverTarget))) {
            reset();
        }
        // Adding the entity id staggers the 10-tick scans, so NPCs do not all scan on the same
        // tick. The scan keeps the nearest valid, visible player within 16 blocks.
        if (npc.getTarget() == null && (npc.tickCount + npc.getId()) % 10 == 0) {
            ServerPlayer closest = null;
            double distance = NOTICE_RANGE * NOTICE_RANGE;
            for (ServerPlayer candidate : level.players()) {
                double d = npc.distanceToSqr(candidate);
                if (d < distance && validTarget(candidate) && npc.hasLineOfSight(candidate)) {
                    closest = candidate;
                    distance = d;
                }
            }
            if (closest != null) {
                npc.endConversation();
                npc.setTarget(closest);
                nextCast = now + 20L;
            }
        }
        if (!(npc.getTarget() instanceof ServerPlayer target)) return;

        npc.endConversation();
        npc.getLookControl().setLookAt(target, 30.0F, 30.0F);
        boolean visible = npc.hasLineOfSight(target);
        unseenTicks = visible ? 0 : unseenTicks + 1;
        if (unseenTicks > 40) {
            reset();
            return;
        }

        // While casting, the NPC stands still. The cast is cancelled if sight is lost or the
        // technique no longer fits the NPC's path or rank realm.
        if (casting != null) {
            npc.getNavigation().stop();
            if (!visible || casting.path() != npc.path()
                    || casting.requiredRealm().index() > rank(npc.role()).realm) {
                NpcTechniquePresentation.clear(npc, true);
                casting = null;
                nextCast = now + 20L;
                return;
            }
            // Every 10 ticks the presentation is refreshed with the ticks remaining until impact.
            if (now % 10L == 0L) {
                NpcTechniquePresentation.refresh(npc, casting, origin, aim,
                        (int) (impactAt - now), radius());
            }
            if (now < releaseAt) {
                if (now % 5L == 0L) warning(level, target);
                return;
            }
            // The flag makes the release visuals fire once, even though every tick after releaseAt
            // passes this point.
            if (!released) {
                release(level);
                released = true;
            }
            // The equality check plays the sound on one exact tick.
            if (now == releaseAt + TechniqueChoreography.preparation(casting)) {
                TechniqueSounds.release(level, origin, casting);
            }
            // After impact the next cast waits the rank's recovery, for example 38 ticks for
            // ELDER.
            if (now >= impactAt) {
                impact(level, target);
                NpcTechniquePresentation.clear(npc, false);
                casting = null;
                nextCast = now + rank(npc.role()).recovery;
            }
            return;
        }

        // The path is recomputed every 10 ticks. The NPC chases while farther than 3 blocks (9
        // squared) and stops once closer.
        if (now % 10L == 0L) {
            if (npc.distanceToSqr(target) > 9.0D) npc.getNavigation().moveTo(target, 1.15D);
            else npc.getNavigation().stop();
        }
        if (!visible) return;

        // A technique is a candidate if its cooldown has passed, the target is within the smaller
        // of 24 and its range plus 0.5, and its damage is positive. The score is realm index times
        // 10000 plus base damage, so realm dominates. For example, realm 5 with base 40 scores
        // 50040 and beats realm 4 with base 900, which scores 40900.
        if (now >= nextCast) {
            TechniqueDefinition art = arts(npc.path(), npc.role()).stream()
                    .filter(t -> cooldowns.getOrDefault(t, 0L) <= now
                            && npc.distanceTo(target) <= Math.min(CHASE_RANGE, t.range()) + 0.5D
                            && damage(npc.role(), t) > 0.0F)
                    .max(Comparator.comparingDouble(t -> t.requiredRealm().index() * 10000 + t.baseDamage()))
                    .orElse(null);
            if (art != null) {
                casting = art;
                released = false;
                origin = npc.getEyePosition();
                aim = target.getBoundingBox().getCenter();
                releaseAt = now + WINDUP_TICKS;
                // Impact comes after the release, the preparation and then the travel time. Weapon
                // techniques travel 2 blocks per tick rounded up, with a minimum of 1, so 7 blocks
                // takes 4 ticks. Other techniques always take 9 ticks.
                impactAt = releaseAt
                        + TechniqueChoreography.preparation(art)
                        + (art.isWeaponTechnique() ? Math.max(1, (int) Math.ceil(origin.distanceTo(aim) / 2.0D)) : 9);
                NpcTechniquePresentation.begin(npc, art, origin, aim,
                        (int) (impactAt - now), radius());
                // The cooldown is at least 40 ticks whatever the technique declares.
                cooldowns.put(art, now + Math.max(40, art.cooldownTicks()));
                npc.getNavigation().stop();
                target.displayClientMessage(Component.literal(npc.getName().getString()
                        + " prepares " + art.displayName() + " — dodge the orange mark!"), true);
                return;
            }
            // When nothing can be cast, the NPC retries in 10 ticks and still falls through to
            // melee.
            nextCast = now + 10L;
        }

        // Melee needs the target within 2 blocks (4 squared) and repeats at most every 30 ticks.
        if (now >= nextMelee && npc.distanceToSqr(target) <= 4.0D) {
            nextMelee = now + 30L;
            npc.swing(InteractionHand.MAIN_HAND, true);
            target.hurt(npc.damageSources().mobAttack(npc), rank(npc.role()).melee);
        }
    }

    /**
     * Weapon techniques use a narrow 0.9 radius. Others use 35% of the area radius, clamped to 1
     * to 3.5, so an area of 6 gives 2.1 and an area of 20 gives 3.5.
     */
    private double radius() {
        return casting.isWeaponTechnique() ? 0.9D
                : Math.clamp(casting.areaRadius() * 0.35D, 1.0D, 3.5D);
    }

    /**
     * Draws 12 points 30 degrees apart on a ring around the aim point, 0.8 below it, sent only to
     * the targeted player.
     */
    private void warning(ServerLevel level, ServerPlayer target) {
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6.0D;
            double r = radius();
            level.sendParticles(target, WARNING, true, aim.x + Math.cos(a) * r, aim.y - 0.8D,
                    aim.z + Math.sin(a) * r, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Weapon techniques broadcast every planned visual along the origin-to-aim direction. Other
     * techniques send one STRIKE payload lasting handImpact plus 10 ticks.
     */
    private void release(ServerLevel level) {
        npc.swing(InteractionHand.MAIN_HAND, true);
        if (casting.isWeaponTechnique()) {
            for (CultivationVisualPayload visual : WeaponManifestations.plan(
                    npc, casting, origin, aim.subtract(origin))) {
                visual.broadcast(level);
            }
        } else {
            new CultivationVisualPayload(CultivationVisualPayload.STRIKE, casting.ordinal(), npc.getId(),
                    origin, aim, TechniqueChoreography.handImpact(casting) + 10,
                    (float) radius()).broadcast(level);
        }
    }

    /**
     * The aim was fixed when the cast began, so a target who moves away can dodge. A weapon hit
     * needs the origin-to-aim segment to cross the target box grown by 0.6. Any other hit needs
     * the target's center within the radius of the aim point. Either way, no block collider may
     * lie between the origin and the target's center.
     */
    private void impact(ServerLevel level, ServerPlayer target) {
        if (!validTarget(target) || casting.path() != npc.path()) return;
        TechniqueSounds.impact(level, aim, casting);
        boolean hit = casting.isWeaponTechnique()
                ? target.getBoundingBox().inflate(0.6D).clip(origin, aim).isPresent()
                : target.getBoundingBox().getCenter().distanceToSqr(aim) <= radius() * radius();
        boolean clear = level.clip(new ClipContext(origin, target.getBoundingBox().getCenter(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc)).getType() == HitResult.Type.MISS;
        if (!casting.isWeaponTechnique()) {
            new CultivationVisualPayload(CultivationVisualPayload.BURST, casting.ordinal(), npc.getId(), aim, aim, 12,
                    (float) radius()).broadcast(level);
        }
        // Knockback and palm slowness apply only when hurt reports the damage landed. The slowness
        // lasts 30 ticks.
        if (hit && clear && target.hurt(npc.damageSources().mobAttack(npc), damage(npc.role(), casting))) {
            target.knockback(0.35D, npc.getX() - target.getX(), npc.getZ() - target.getZ());
            if (casting.category() == TechniqueCategory.PALM) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
            }
        }
    }
}
