/*
 * Runs a sanctum boss whose fight is one timed attack at a time, kept in three synced values: the
 * attack id, its start tick and the awakened flag. CombatGoal picks the next attack when the
 * cooldown reaches zero and calls beginAttack, which locks aim and impact points. Each server
 * tick, tick advances the attack through tickAttack, which plays tells and then damage through
 * cone, burst, lance and dash. Every hit passes canHarm and a block line-of-sight check before
 * strike applies it. hurt scales incoming damage by the current guard or recovery window, and die
 * records the defeat against the bound sanctum.
 */
package com.altarel.eternalcultivation.entity;

import com.altarel.eternalcultivation.sect.GuardianHuntService;
import com.altarel.eternalcultivation.sect.GuardianSanctumBlockEntity;
import com.altarel.eternalcultivation.sect.JadeSpringDefeats;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A sanctum guardian boss whose attack set depends on its kind. */
public final class CelestialGuardian extends Monster {
    /**
     * Ordinal of the running attack; finish and loading write 0 here to end it.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.defineId(CelestialGuardian.class, EntityDataSerializers.INT);
    /**
     * Game tick at which the current attack began; attackTime subtracts it from the current game
     * time.
     */
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.defineId(CelestialGuardian.class, EntityDataSerializers.LONG);
    /**
     * Set once health falls to 45%; shortens cooldowns and raises damage and dash speed.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED =
            SynchedEntityData.defineId(CelestialGuardian.class, EntityDataSerializers.BOOLEAN);

    /**
     * Fixed per instance; selects the supported attacks, bar colour, sounds and mouth offset.
     */
    private final GuardianKind kind;
    /**
     * Players join and leave this bar as they start and stop tracking the entity.
     */
    private final ServerBossEvent bar = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * UUIDs already hit by the current dash; cleared at attack start and finish, so a target takes
     * at most one dash hit per attack.
     */
    private final Set<UUID> struck = new HashSet<>();
    /**
     * Impact points shared by CINDER_RAIN and ABYSSAL_GEYSERS, fixed at attack start; a point's
     * index sets when it erupts.
     */
    private final List<Vec3> cinders = new ArrayList<>();
    /** Attack heading; it follows the target only until shortly before impact. */
    private Vec3 direction = Vec3.ZERO;
    /**
     * Fixed by lockLance; lanceAim is a direction from lanceOrigin, defaulting to +z.
     */
    private Vec3 lanceOrigin = Vec3.ZERO, lanceAim = new Vec3(0, 0, 1);
    /** Vertical slope of the tidal breath, aimed at the target's eyes during the tell. */
    private double breathSlope = -0.18;
    /**
     * Last attack chosen other than STAGGER; CombatGoal reads it to avoid repeats and to chain the
     * dragon's moves.
     */
    private GuardianAttack lastAttack = GuardianAttack.IDLE;
    /**
     * cooldown counts down only while idle; sequence rises on each selection, feeds the mod-4
     * rotation and is saved.
     */
    private int cooldown = 60, sequence;
    /**
     * Set on awakening and consumed on the next idle tick to force the kind's phase attack.
     */
    private boolean phasePending;
    /**
     * Sanctum block position; when null there is no leash, no geyser range limit and no defeat
     * record.
     */
    @Nullable
    private BlockPos anchor;

    /**
     * Dragons get water malus 0 so they path through water, while the others get -1, which blocks
     * water for the pathfinder; fire malus 0 lets every kind path through fire hazards without
     * penalty.
     */
    public CelestialGuardian(EntityType<? extends CelestialGuardian> type, Level level, GuardianKind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = 150;
        this.setPersistenceRequired();
        this.setPathfindingMalus(PathType.WATER, kind == GuardianKind.DRAGON ? 0f : -1f);
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0f);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0f);
        this.bar.setColor(kind == GuardianKind.DRAGON ? BossEvent.BossBarColor.BLUE
                : kind == GuardianKind.XUANWU ? BossEvent.BossBarColor.GREEN : BossEvent.BossBarColor.YELLOW);
    }

    public GuardianKind kind() { return kind; }

    /**
     * Health, damage and speed come from the kind; only XUANWU gets the heavier 22 armour.
     */
    public static AttributeSupplier.Builder attributes(GuardianKind kind) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, kind.health)
                .add(Attributes.ATTACK_DAMAGE, kind.damage)
                .add(Attributes.MOVEMENT_SPEED, kind.speed)
                .add(Attributes.ARMOR, kind == GuardianKind.XUANWU ? 22.0 : 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.98)
                .add(Attributes.FOLLOW_RANGE, 44.0)
                // Lets the large bodies walk up full blocks.
                .add(Attributes.STEP_HEIGHT, 1.25);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        // Defaults describe an idle, unawakened boss with start tick 0.
        super.defineSynchedData(b); b.define(ATTACK, 0); b.define(START, 0L); b.define(AWAKENED, false);
    }

    /**
     * CombatGoal at priority 1 claims MOVE, LOOK and JUMP, so the stroll and look goals only run
     * while it is inactive; the target goal's true argument requires sight of the player.
     */
    @Override protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new CombatGoal());
        // Drift back into the sanctum restriction when not fighting.
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.70));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.50));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public GuardianAttack attack() { return GuardianAttack.byId(entityData.get(ATTACK)); }
    /**
     * Elapsed ticks plus the partial tick, clamped to [0, duration]; e.g. start 1000, game time
     * 1030, partial 0.5 gives 30.5. Idle always reads 0.
     */
    public float attackTime(float partial) {
        return attack() == GuardianAttack.IDLE ? 0 : Mth.clamp((level().getGameTime()
                - entityData.get(START)) + partial, 0, attack().duration);
    }
    public boolean awakened() { return entityData.get(AWAKENED); }
    @Nullable public BlockPos sanctumAnchor() { return anchor; }
    /**
     * Radius 23 is the home area MoveTowardsRestrictionGoal walks back into.
     */
    public void bindSanctum(BlockPos pos) {
        anchor = pos.immutable();
        restrictTo(pos, 23);
    }

    /**
     * Returns false without changing anything on the client, when dead, when an attack is already
     * running, or for IDLE or an attack this kind lacks. Otherwise it stops movement, clears
     * per-attack hit and point state and freezes the heading at the current facing.
     */
    public boolean beginAttack(GuardianAttack chosen) {
        if (level().isClientSide || !isAlive() || attack() != GuardianAttack.IDLE
                || chosen == GuardianAttack.IDLE || !supports(chosen)) return false;
        entityData.set(ATTACK, chosen.ordinal()); entityData.set(START, level().getGameTime());
        navigation.stop(); struck.clear(); cinders.clear();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        direction = forward();
        // A recoil stagger is an interruption rather than a new move, so it
        // must not become the policy memory that prevents retrying the attack
        // the player actually interrupted.
        if (chosen != GuardianAttack.STAGGER) lastAttack = chosen;
        // Locking at tell start makes the hazard readable and ensures the eventual
        // damage is caused by the player's earlier placement rather than our leading.
        if (chosen == GuardianAttack.CINDER_RAIN) {
            // Five points: the target's feet, or 9 blocks ahead, plus four at radius 4 spaced a
            // quarter turn apart from 0.4 rad; the first sits at about (3.68, 0, 1.56) from the
            // centre.
            Vec3 center = getTarget() == null ? position().add(direction.scale(9)) : getTarget().position();
            cinders.add(center);
            for (int i = 0; i < 4; i++) {
                double a = Math.PI * i / 2 + 0.4;
                cinders.add(center.add(Math.cos(a) * 4, 0, Math.sin(a) * 4));
            }
        }
        if (chosen == GuardianAttack.TIDAL_LANCES) lockLance();
        // Same five-point pattern at radius 4.5, 14 blocks ahead without a target; markGeyser may
        // drop points, so 0 to 5 are kept.
        if (chosen == GuardianAttack.ABYSSAL_GEYSERS) {
            Vec3 center = getTarget() == null ? position().add(direction.scale(14)) : getTarget().position();
            markGeyser(center);
            for (int i = 0; i < 4; i++) {
                double angle = Math.PI * i / 2 + 0.4;
                markGeyser(center.add(Math.cos(angle) * 4.5, 0, Math.sin(angle) * 4.5));
            }
        }
        // Pitch is raised for the phoenix and lowered for the others.
        playSound(chosen == GuardianAttack.STAGGER ? SoundEvents.RAVAGER_STUNNED
                : chosen == GuardianAttack.SHELL_GUARD ? SoundEvents.IRON_GOLEM_REPAIR : SoundEvents.RAVAGER_ROAR,
                1.7f, kind == GuardianKind.PHOENIX ? 1.45f : 0.7f);
        GuardianSignals.announce(this, GuardianSignals.warning(chosen), chosen == GuardianAttack.STAGGER);
        return true;
    }

    /**
     * STAGGER is allowed for every kind; the switch expression has no default, so it must name
     * every GuardianKind.
     */
    public boolean supports(GuardianAttack a) {
        return a == GuardianAttack.STAGGER || switch (kind) {
            case PHOENIX -> a == GuardianAttack.FLAME_FAN || a == GuardianAttack.CINDER_RAIN
                    || a == GuardianAttack.WING_SWEEP || a == GuardianAttack.REBIRTH
                    || a == GuardianAttack.SOARING_DASH;
            case DRAGON -> a == GuardianAttack.TIDAL_BREATH || a == GuardianAttack.TIDAL_LANCES
                    || a == GuardianAttack.ABYSSAL_GEYSERS;
            case XUANWU -> a == GuardianAttack.SHOCKWAVE || a == GuardianAttack.SHELL_GUARD
                    || a == GuardianAttack.CRUSH || a == GuardianAttack.SHELL_RUSH
                    || a == GuardianAttack.GRAVITY_BURST;
        };
    }

    private void finish() {
        // Cooldown after a normal end is 24 ticks when awakened and 40 otherwise.
        entityData.set(ATTACK, 0); cooldown = awakened() ? 24 : 40; struck.clear(); cinders.clear();
        setDeltaMovement(0, getDeltaMovement().y, 0);
    }

    /** Returns the boss to its unawakened, cooling-down state. */
    public void resetEncounter() {
        // finish runs first so its cooldown is replaced by the longer 80-tick reset.
        finish(); entityData.set(AWAKENED, false); phasePending = false; cooldown = 80; sequence = 0;
        bar.setColor(kind == GuardianKind.DRAGON ? BossEvent.BossBarColor.BLUE
                : kind == GuardianKind.XUANWU ? BossEvent.BossBarColor.GREEN : BossEvent.BossBarColor.YELLOW);
    }

    /**
     * super.tick runs on both sides, but all boss logic below is server-only.
     */
    @Override public void tick() {
        super.tick();
        if (level().isClientSide) return;
        GuardianArena.bossTick(this);
        bar.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0, 1));
        // The bar suffix is refreshed every 5 ticks: "Repositioning" when idle, the recovery call
        // once recoveryStart is reached, otherwise the attack's warning.
        if (tickCount % 5 == 0) bar.setName(getDisplayName().copy().append(" | " + (attack()
                == GuardianAttack.IDLE ? "Repositioning" : attackTime(0) >= recoveryStart()
                ? "RECOVERY — strike now" : GuardianSignals.warning(attack()))));
        if (!isAlive()) { bar.setVisible(false); return; }
        // Awakens at 45% health, e.g. 180 of 400; the flag is never cleared here, so this fires
        // once per encounter.
        if (!awakened() && getHealth() <= getMaxHealth() * 0.45f) {
            entityData.set(AWAKENED, true); phasePending = true;
            bar.setColor(BossEvent.BossBarColor.RED);
        }
        // 729 is 27 squared: more than 27 blocks from the anchor drops the target, aborts any
        // attack and walks to a point 7.5 blocks toward -z of the anchor.
        if (anchor != null && position().distanceToSqr(Vec3.atBottomCenterOf(anchor)) > 729) {
            setTarget(null); if (attack() != GuardianAttack.IDLE) finish();
            navigation.moveTo(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() - 7.5, 1.0);
        }
        if (attack() == GuardianAttack.IDLE) {
            if (cooldown > 0) cooldown--;
            // The flag is cleared even if beginAttack refuses, so the phase attack is tried only
            // once.
            if (phasePending) {
                phasePending = false; beginAttack(kind == GuardianKind.PHOENIX
                        ? GuardianAttack.REBIRTH : kind == GuardianKind.DRAGON
                        ? GuardianAttack.ABYSSAL_GEYSERS : GuardianAttack.GRAVITY_BURST);
            }
        } else tickAttack(((ServerLevel) level()));
    }

    /**
     * t is whole ticks since the start; attackTime clamps at duration, so t reaches duration and
     * ends the attack.
     */
    private void tickAttack(ServerLevel level) {
        int t = (int) attackTime(0); GuardianAttack a = attack();
        if (t >= a.duration) { finish(); return; }
        if (t == recoveryStart()) GuardianSignals.announce(this,
                "RECOVERY — " + kind.name + " is open to counterattacks", true);
        // Only the dash windows may keep horizontal velocity; every other tick pins the boss in
        // place.
        boolean moving = (a == GuardianAttack.SOARING_DASH && t >= 28 && t <= 44)
                || (a == GuardianAttack.SHELL_RUSH && t >= 36 && t <= 56);
        if (!moving) setDeltaMovement(0, getDeltaMovement().y, 0);
        // The boss turns up to 2.5 degrees a tick and refreshes its heading until 8 ticks before
        // impact, then the heading freezes so the player can step out.
        if (t < a.impact - 8) {
            face(2.5f); direction = forward();
            if (a == GuardianAttack.TIDAL_BREATH && getTarget() != null) {
                // Slope is eye-height difference over distance, with distance at least 5, clamped
                // to [-0.70, 0.25]; eyes 3 below the mouth at 10 blocks give -0.3.
                breathSlope = Mth.clamp((getTarget().getEyeY() - mouth().y)
                        / Math.max(5.0, distanceTo(getTarget())), -0.70, 0.25);
            }
        }
        // Every 5 ticks before impact; for fan and breath the two dust lines at plus or minus 0.82
        // rad mark the cone edge that dot 0.68 uses.
        if (t % 5 == 0 && t < a.impact) {
            dust(level, mouth(), 8, 0.30);
            if (a == GuardianAttack.FLAME_FAN || a == GuardianAttack.TIDAL_BREATH)
                for (int side : new int[]{-1, 1}) {
                    for (int d = 2; d <= (a == GuardianAttack.FLAME_FAN ? 19 : 23); d += 2) {
                        dust(level, position().add(direction.yRot(side * 0.82f).scale(d))
                                .add(0, 0.15, 0), 1, 0);
                    }
                }
            if (a == GuardianAttack.WING_SWEEP) ring(level, position(), 11, 0.12, 32);
        }
        // Every 4 ticks, dust marks the dash lane from 2 to 14 blocks ahead.
        if ((a == GuardianAttack.SOARING_DASH || a == GuardianAttack.SHELL_RUSH)
                && t < a.impact && t % 4 == 0) {
            for (int i = 2; i <= 14; i += 2) {
                dust(level, position().add(direction.scale(i)).add(0,0.18,0), 2, 0.12);
            }
        }
        switch (a) {
            case FLAME_FAN, TIDAL_BREATH -> {
                // Active from impact to duration-16; jets are visual only, and the damaging cone
                // fires on impact and every 10 ticks after.
                if (t >= a.impact && t <= a.duration - 16) {
                    if (t % 3 == 0) jet(level, a == GuardianAttack.FLAME_FAN);
                    if ((t - a.impact) % 10 == 0) {
                        cone(a == GuardianAttack.FLAME_FAN ? 19 : 23, 0.68, 0.55f);
                    }
                }
            }
            case WING_SWEEP -> {
                // Dot 0.05 covers almost the whole front half-circle within 11 blocks.
                if (t == a.impact) {
                    cone(11, 0.05, 1.2f); ring(level, position(), 10, 0.8, 48);
                    playSound(SoundEvents.ENDER_DRAGON_FLAP, 2.0f, 0.9f);
                }
            }
            case CINDER_RAIN -> {
                // Rings pulse until tick 48; the five points then erupt at 48, 54, 60, 66 and 72,
                // just before recovery at 73.
                if (t < 48 && t % 6 == 0) for (Vec3 p : cinders) ring(level, p, 3.2, 0.15, 20);
                for (int i = 0; i < cinders.size(); i++) if (t == 48 + i * 6) {
                    Vec3 p = cinders.get(i); burst(level, p, 3.2, 1.05f, false);
                    level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 1, p.z, 28, 1.4, .7, 1.4, .035);
                }
            }
            case REBIRTH -> {
                if (t % 4 == 0) { ring(level, position(), 10, 0.15, 40); dust(level, position().add(0, 2, 0), 20, 2); }
                // Heals 18% of max health once, e.g. 72 of 400, right before recovery at 61.
                if (t == 60) { heal(getMaxHealth() * 0.18f); burst(level, position(), 10, 1.1f, false); playSound(SoundEvents.FIRECHARGE_USE, 2, 0.7f); }
            }
            case TIDAL_LANCES -> {
                // Shots fire at 36, 56 and 76; each re-aims 8 ticks earlier and shows a dust
                // preview every 2 ticks until it fires.
                for (int shot = 0; shot < 3; shot++) {
                    int fire = 36 + shot * 20;
                    if (t == fire - 8) lockLance();
                    if (t >= fire - 8 && t < fire && t % 2 == 0) lance(level, false);
                    if (t == fire) {
                        lance(level, true);
                        playSound(SoundEvents.TRIDENT_THROW.value(), 2.0f, 0.65f + shot * 0.12f);
                    }
                }
            }
            case ABYSSAL_GEYSERS -> {
                for (int i = 0; i < cinders.size(); i++) {
                    // Eruptions are 8 ticks apart from 48, so a full set of five ends at 80,
                    // before recovery at 81.
                    int erupt = 48 + i * 8; Vec3 p = cinders.get(i);
                    if (t < erupt && t % 5 == 0) {
                        ring(level, p, 3.1, 0.16, 28); dust(level, p.add(0, 0.3, 0), 4, 0.4);
                    }
                    if (t == erupt) {
                        burst(level, p, 3.1, 1.45f, false);
                        for (int y = 0; y < 7; y++) level.sendParticles(ParticleTypes.SPLASH, p.x, p.y + y,
                                p.z, 12, 0.75, 0.40, 0.75, 0.09);
                        playSound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, 2.0f, 0.65f);
                    }
                }
            }
            case GRAVITY_BURST -> {
                // The 11-block ring marks the final burst from the start until it lands at 84.
                if (t < 84 && t % 4 == 0) { ring(level, position(), 11, 0.20, 56); dust(level, position().add(0, 3.8, 0), 12, 0.7); }
                if (t >= 28 && t <= 63) {
                    // The shrinking ring runs from 18 down to 5.4 blocks in 15-tick cycles during
                    // the pull.
                    if (t % 3 == 0) ring(level, position(), 18 - ((t - 28) % 15) * 0.9, 0.65, 44);
                    for (LivingEntity target : victims(18.0)) {
                        Vec3 delta = position().subtract(target.position());
                        double d = delta.horizontalDistance();
                        // Targets within 3 blocks are not pulled, which also keeps d away from
                        // zero in the division below.
                        if (d > 3.0 && d <= 18.0 && Math.abs(delta.y) < 4.0 && visible(target)) {
                            // Add the pull, then cap the horizontal speed so it cannot build up
                            // without bound over successive ticks.
                            Vec3 velocity = target.getDeltaMovement()
                                    .add(delta.x / d * 0.15, 0, delta.z / d * 0.15);
                            double horizontal = velocity.horizontalDistance();
                            // Cap of 0.65 blocks a tick; e.g. velocity (0.6, 0, 0.6) has length
                            // 0.85 and is scaled to about (0.46, 0, 0.46).
                            if (horizontal > 0.65) velocity = new Vec3(
                                    velocity.x * 0.65 / horizontal,
                                    velocity.y,
                                    velocity.z * 0.65 / horizontal);
                            target.setDeltaMovement(velocity);
                            target.hurtMarked = true;
                        }
                    }
                }
                if (t == 28) GuardianSignals.announce(this,
                        "VORTEX PULL — prepare to escape when it releases", false);
                if (t == 64) {
                    playSound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 2.0f, 0.55f);
                    GuardianSignals.announce(this,
                            "RELEASE — leave the 11-block ring NOW", false);
                }
                // After release the ring rises 0.1 a tick to show where the burst at 84 lands.
                if (t >= 64 && t < 84 && t % 4 == 0) ring(level, position(), 11, 1 + (t - 64) * 0.1, 56);
                // Not jumpable, so only leaving the 11-block radius avoids it.
                if (t == 84) { burst(level, position(), 11, 2.5f, false); level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 2, getZ(), 16, 4, 1, 4, 0); }
            }
            case SOARING_DASH -> {
                // Dash runs ticks 28 to 44; recovery at 45 follows directly.
                if (t >= 28 && t <= 44) { dash(level, t, 28, 44, awakened() ? 1.12 : 0.96, 1.15f); if (t == 28) playSound(SoundEvents.ENDER_DRAGON_FLAP, 2, 1.25f); }
            }
            case SHELL_RUSH -> {
                if (t >= 36 && t <= 56) dash(level, t, 36, 56, awakened() ? 0.91 : 0.78, 1.45f);
            }
            // recoveryStart is 0 for a stagger, so the whole stagger takes the 1.3x exposed
            // damage.
            case STAGGER -> { if (t % 8 == 0) dust(level, mouth(), 5, 0.5); }
            case SHOCKWAVE -> {
                // Three jumpable waves of radius 8, 13 and 19 at ticks 32, 48 and 64.
                if (t == 32 || t == 48 || t == 64) burst(level, position(), t == 32 ? 8 : t == 48 ? 13 : 19, 1.10f, true);
                // The ring grows 1.5 blocks a tick, restarts every 16 ticks and is capped at 21.
                if (t >= 28 && t % 3 == 0) ring(level, position(), Math.min(21, ((t - 28) % 16) * 1.5), 0.16, 48);
            }
            case SHELL_GUARD -> {
                // Incoming damage is cut to 25% from tick 20 to 69 in hurt; the counter burst at
                // 76 is jumpable.
                if (t % 6 == 0) ring(level, position(), 4.5, 1.0, 30);
                if (t >= 56 && t < 76 && t % 4 == 0) ring(level, position(), 9, 0.12, 36);
                if (t == 76) burst(level, position(), 9, 1.25f, true);
            }
            case CRUSH -> {
                // Cone dot 0.40 reaches about 66 degrees either side within 9 blocks; the small
                // jumpable burst lands 5 blocks ahead.
                if (t == 32) { cone(9, 0.40, 1.6f); burst(level, position().add(direction.scale(5)), 3, 0.5f, true); }
            }
        }
    }

    /**
     * Aims at the target's bounding-box centre, or 24 blocks straight ahead without one.
     */
    private void lockLance() {
        lanceOrigin = mouth();
        Vec3 aim = getTarget() == null ? lanceOrigin.add(forward().scale(24))
                : getTarget().getBoundingBox().getCenter();
        lanceAim = aim.subtract(lanceOrigin).normalize();
    }

    private void lance(ServerLevel level, boolean damaging) {
        // The beam is 32 blocks long, cut at the first solid block; the whole shot is skipped if
        // any chunk it spans is unloaded.
        Vec3 end = lanceOrigin.add(lanceAim.scale(32));
        if (!level.hasChunksAt(BlockPos.containing(lanceOrigin), BlockPos.containing(end))) return;
        end = level.clip(new ClipContext(lanceOrigin, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getLocation();
        double length = end.distanceTo(lanceOrigin);
        // Previews are sparse dust every 1.3 blocks; the damaging shot is dense splash every 0.5
        // blocks.
        for (double d = 0; d < length; d += damaging ? 0.5 : 1.3) {
            Vec3 p = lanceOrigin.add(lanceAim.scale(d));
            if (damaging) level.sendParticles(ParticleTypes.SPLASH, p.x, p.y, p.z, 3, 0.1, 0.1, 0.1, 0.02);
            else dust(level, p, 1, 0.025);
        }
        if (damaging) for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(lanceOrigin, end).inflate(0.45), this::canHarm)) {
            // A target counts when its box, grown by 0.35, meets the beam and no block stands
            // between the origin and its centre.
            if (target.getBoundingBox().inflate(0.35).clip(lanceOrigin, end).isPresent()
                    && clear(lanceOrigin, target.getBoundingBox().getCenter())) {
                strike(target, 1.15f, 0.60f);
            }
        }
    }

    private void markGeyser(Vec3 point) {
        // Points more than 26 blocks horizontally from the anchor are dropped.
        if (anchor != null && point.subtract(Vec3.atBottomCenterOf(anchor)).horizontalDistance() > 26) return;
        BlockPos top = BlockPos.containing(point.add(0, 3, 0));
        if (!level().hasChunksAt(top, top.below(12))) return;
        // Casts from 3 above to 8 below and keeps the point only on the top face of a block, so
        // points over drops or inside walls are left out.
        BlockHitResult hit = level().clip(new ClipContext(point.add(0, 3, 0),
                point.add(0, -8, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP) {
            cinders.add(hit.getLocation());
        }
    }

    /**
     * Speed comes from GuardianMovement.dashSpeed with a 1.2 boost; when safeStep rejects the
     * step, the dash ends and a stagger starts in its place.
     */
    private void dash(ServerLevel level, int time, int start, int end, double speed, float power) {
        Vec3 step = direction.scale(
                GuardianMovement.dashSpeed(time, start, end, speed * 1.2));
        if (!GuardianMovement.safeStep(this, step)) {
            // finish must come first, because beginAttack refuses while any attack is still set.
            finish();
            beginAttack(GuardianAttack.STAGGER);
            dust(level, mouth(), 22, 0.8);
            return;
        }
        // 57.29... converts radians to degrees; the -90 matches the yaw convention used by
        // forward.
        setYRot((float) (Mth.atan2(direction.z, direction.x) * 57.2957763671875) - 90f);
        yBodyRot = getYRot(); yHeadRot = getYRot();
        // Drive the body along the locked dash heading for this tick.
        setDeltaMovement(step.x, getDeltaMovement().y, step.z);
        // Each target is hit at most once per dash.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().expandTowards(step).inflate(0.3), this::canHarm)) {
            if (!struck.contains(target.getUUID()) && visible(target)) {
                struck.add(target.getUUID()); strike(target, power, 1.4f);
            }
        }
        if (time % 3 == 0) dust(level, position().add(0, 0.4, 0), 12, 1.5);
    }

    /**
     * Non-player entities are harmed only when they are the current target; players in creative
     * and those GuardianArena.recovering reports are spared, as are other guardians and qilins.
     */
    private boolean canHarm(LivingEntity target) {
        return target != this && target.isAlive() && !target.isSpectator() && !isAlliedTo(target)
                && !target.isAlliedTo(this) && (target instanceof Player p
                ? !p.isCreative() && (!(p instanceof ServerPlayer sp) || !GuardianArena.recovering(sp, this))
                : target == getTarget()) && !(target instanceof CelestialGuardian)
                && !(target instanceof JadeflameQilin);
    }

    /**
     * The box reaches radius horizontally but only 3 blocks vertically; callers check exact
     * distance themselves.
     */
    private List<LivingEntity> victims(double radius) {
        return level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(radius, 3, radius), this::canHarm);
    }

    /**
     * Sight is traced from 1.1 blocks above the boss's feet.
     */
    private boolean visible(LivingEntity target) {
        return clear(position().add(0, 1.1, 0), target.getBoundingBox().getCenter());
    }

    /**
     * Unloaded chunks count as blocked; only block colliders stop the trace, and fluids are
     * ignored.
     */
    private boolean clear(Vec3 from, Vec3 to) {
        return level().hasChunksAt(BlockPos.containing(from), BlockPos.containing(to)) && level()
                .clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    /**
     * Damage is attack damage times multiplier, times 1.15 when awakened; 20 damage at 0.55 gives
     * 11, or 12.65 awakened. Knockback pushes away from the boss and only applies if the hit was
     * accepted.
     */
    private void strike(LivingEntity target, float multiplier, float knockback) {
        if (target.hurt(damageSources().mobAttack(this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier * (awakened() ? 1.15f : 1))) {
            target.knockback(knockback, getX() - target.getX(), getZ() - target.getZ());
            target.hurtMarked = true;
        }
    }

    /**
     * Horizontal test: within range and facing dot at least dot; targets within 0.01 blocks
     * horizontally count as inside.
     */
    private void cone(double range, double dot, float power) {
        for (LivingEntity target : victims(range)) {
            Vec3 delta = target.position().subtract(position());
            double d = delta.horizontalDistance();
            if (d <= range && (d < 0.01 || new Vec3(delta.x, 0, delta.z).normalize().dot(direction) >= dot)
                    && visible(target)) strike(target, power, 0.5f);
        }
    }

    /**
     * Power falls linearly to 65% at the edge; power 1.1, radius 8, distance 4 gives 0.9075. A
     * jumpable burst only hits within 0.75 blocks of its height, so a jump clears it.
     */
    private void burst(ServerLevel level, Vec3 center, double radius, float power, boolean jumpable) {
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius, 4, radius), this::canHarm)) {
            double d = target.position().subtract(center).horizontalDistance();
            if (d <= radius && Math.abs(target.getY() - center.y) < (jumpable ? 0.75 : 4)
                    && clear(center.add(0, 0.7, 0), target.getBoundingBox().getCenter())) {
                strike(target, (float) (power * (1 - 0.35 * d / radius)), 1.0f);
            }
        }
        // Visuals and sound always play, even when nothing is hit.
        ring(level, center, radius, 0.15, 56); dust(level, center.add(0,0.3,0), 30, 1.4);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.5f, kind == GuardianKind.DRAGON ? 1.1f : 0.7f);
    }

    /**
     * Particles only: five rays from -0.30 to 0.30 rad around the heading, each stopped at the
     * first block.
     */
    private void jet(ServerLevel level, boolean fire) {
        Vec3 start = mouth();
        for (int i = -2; i <= 2; i++) {
            Vec3 ray = direction.yRot(i * 0.15f);
            if (!fire) ray = new Vec3(ray.x, breathSlope, ray.z).normalize();
            // For water the ray is tilted by breathSlope, so the length grows by sqrt(1 + s²) to
            // keep 23 blocks of horizontal reach.
            Vec3 end = start.add(ray.scale(fire ? 19 : 23 * Math.sqrt(1 + breathSlope * breathSlope)));
            if (!level.hasChunksAt(BlockPos.containing(start), BlockPos.containing(end))) continue;
            double max = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).getLocation().distanceTo(start);
            for (double d = 0.6; d < max; d += 1.15) {
                // Flames droop 0.055 per block, at most 1.5 down.
                Vec3 p = start.add(ray.scale(d)).add(0, fire ? -Math.min(1.5, d * 0.055) : 0, 0);
                level.sendParticles(fire ? ParticleTypes.FLAME : ParticleTypes.SPLASH,
                        p.x, p.y, p.z, 2, 0.14, 0.14, 0.14, 0.025);
            }
        }
    }

    private void dust(ServerLevel level, Vec3 p, int count, double spread) {
        // Vertical spread is 35% of the horizontal spread.
        level.sendParticles(new DustParticleOptions(kind.colour(), 1.3f), p.x, p.y, p.z,
                count, spread, spread * 0.35, spread, 0.01);
    }

    private void ring(ServerLevel level, Vec3 center, double radius, double y, int count) {
        // Places count points evenly around the circle at height y above the centre.
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2 * i / count;
            dust(level, center.add(Math.cos(a) * radius, y, Math.sin(a) * radius), 1, 0);
        }
    }

    /**
     * Horizontal unit heading from yaw; yaw 0 faces +z.
     */
    private Vec3 forward() {
        return new Vec3(-Mth.sin(getYRot() * Mth.DEG_TO_RAD), 0,
                Mth.cos(getYRot() * Mth.DEG_TO_RAD));
    }

    /** Server-side mouth position where breath, lances and tell particles start; the dragon's shifts during its breath. */
    public Vec3 mouth() {
        // w rises smoothly over the first 30 breath ticks and eases back over the next 44, moving
        // the mouth from 2.35 forward and 4.7 up to 2.93 and 3.98; outside the breath w is 0.
        if (kind == GuardianKind.DRAGON) {
            double t = attackTime(0), w = attack() == GuardianAttack.TIDAL_BREATH
                    ? (t <= 30 ? Mth.smoothstep(t / 30) : 1 - Mth.smoothstep(Mth.clamp((t - 30) / 44, 0, 1))) : 0;
            return position().add(forward().scale(Mth.lerp(w, 2.35, 2.93))).add(0, Mth.lerp(w, 4.7, 3.98), 0);
        }
        // XUANWU's mouth is 3.5 forward and 2.2 up; PHOENIX's is 1.1 forward and 3.5 up.
        return position().add(forward().scale(kind == GuardianKind.XUANWU ? 3.5 : 1.1))
                .add(0, kind == GuardianKind.PHOENIX ? 3.5 : 2.2, 0);
    }

    /**
     * Turns toward the target by at most speed degrees per call; without a target it does nothing.
     */
    private void face(float speed) {
        if (getTarget() == null) return;
        Vec3 d = getTarget().position().subtract(position());
        setYRot(Mth.approachDegrees(getYRot(), (float) (Mth.atan2(d.z, d.x)
                * 57.2957763671875) - 90f, speed));
        yBodyRot = getYRot(); yHeadRot = getYRot();
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        // Damage is refused on the client and whenever GuardianArena.cultivationHit rejects the
        // source.
        if (level().isClientSide || !GuardianArena.cultivationHit(this, source)) return false;
        boolean guarding = attack() == GuardianAttack.SHELL_GUARD
                && attackTime(0) >= 20 && attackTime(0) < 70;
        boolean exposed = attack() != GuardianAttack.IDLE && attackTime(0) >= recoveryStart();
        // Guard is checked first: 10 damage becomes 2.5 while guarding and 13 in recovery; shell
        // guard's recovery starts at 77, so the two never overlap.
        return super.hurt(source, guarding ? amount * 0.25f : exposed ? amount * 1.3f : amount);
    }
    /**
     * Tick from which the boss takes 1.3x damage; breath and fan open one tick after their active
     * window ends at duration-16, and idle never opens.
     */
    public int recoveryStart() {
        return switch (attack()) {
            case TIDAL_BREATH, FLAME_FAN -> attack().duration - 15; case WING_SWEEP -> 29;
            case CINDER_RAIN -> 73; case REBIRTH -> 61; case TIDAL_LANCES -> 77;
            case ABYSSAL_GEYSERS -> 81; case GRAVITY_BURST -> 85; case SOARING_DASH -> 45;
            case SHELL_RUSH -> 57; case STAGGER -> 0; case SHOCKWAVE -> 65; case SHELL_GUARD -> 77;
            case CRUSH -> 33; default -> Integer.MAX_VALUE;
        };
    }

    @Override public void die(DamageSource source) {
        // wasDead keeps the defeat from being recorded twice if die runs again.
        boolean wasDead = dead;
        super.die(source);
        if (dead) {
            GuardianArena.release(this);
            if (!wasDead && level() instanceof ServerLevel level && anchor != null) {
                JadeSpringDefeats.get(level).record(anchor, getUUID());
                GuardianHuntService.recordDefeat(this, source);
                // The altar is told only when its chunk is loaded and its block entity is a
                // sanctum.
                if (level.hasChunkAt(anchor) && level.getBlockEntity(anchor) instanceof GuardianSanctumBlockEntity altar) {
                    altar.defeated(this);
                }
            }
        }
    }

    /** Releases the arena on every removal path, not only on death. */
    @Override public void remove(Entity.RemovalReason reason) {
        GuardianArena.release(this);
        super.remove(reason);
    }

    /**
     * Never despawns with distance and never changes dimension, so the arena stays bound.
     */
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public boolean canChangeDimensions(Level from, Level to) { return false; }
    /**
     * Bar visibility follows entity tracking for each player.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player); bar.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player); bar.removePlayer(player); }
    @Override public void setCustomName(@Nullable Component name) {
        // Keeps the bar title in step with a renamed boss.
        super.setCustomName(name); bar.setName(getDisplayName());
    }

    @Override protected SoundEvent getAmbientSound() { return kind == GuardianKind.PHOENIX ? SoundEvents.PARROT_AMBIENT : kind == GuardianKind.DRAGON ? SoundEvents.ENDER_DRAGON_AMBIENT : SoundEvents.RAVAGER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return kind == GuardianKind.XUANWU ? SoundEvents.IRON_GOLEM_HURT : SoundEvents.ENDER_DRAGON_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) { playSound(kind == GuardianKind.DRAGON ? SoundEvents.GENERIC_SWIM : kind == GuardianKind.XUANWU ? SoundEvents.IRON_GOLEM_STEP : SoundEvents.HORSE_STEP, kind == GuardianKind.DRAGON ? 0.30f : 0.65f, 0.7f); }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); tag.putBoolean("GuardianAwakened", awakened());
        tag.putInt("GuardianSequence", sequence);
        // Revision marker read on load; saves that lack it get the speed migration.
        tag.putInt("GuardianMovementRevision", 1);
        // Attack state and cooldown are not saved; loading starts idle with a fresh cooldown.
        if (anchor != null) tag.putLong("SanctumAnchor", anchor.asLong());
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // A missing revision reads as 0; only a base speed equal to kind.speed / 1.25 is replaced.
        if (tag.getInt("GuardianMovementRevision") < 1 && speed != null
                && Math.abs(speed.getBaseValue() - kind.speed / 1.25) < 1.0E-6) {
            // Preserve deliberate custom boss speeds, but retire the one obsolete
            // default stored by older saves.
            speed.setBaseValue(kind.speed);
        }
        // bindSanctum also restores the 23-block home restriction.
        if (tag.contains("SanctumAnchor")) bindSanctum(BlockPos.of(tag.getLong("SanctumAnchor")));
        entityData.set(AWAKENED, tag.getBoolean("GuardianAwakened"));
        if (awakened()) bar.setColor(BossEvent.BossBarColor.RED);
        // Never resume an attack from a stale start time after loading.
        entityData.set(ATTACK, 0);
        // Negative saved values are raised to 0.
        sequence = Math.max(0, tag.getInt("GuardianSequence"));
        cooldown = 60; bar.setName(getDisplayName());
    }

    /**
     * Active while an attack runs or while the target is harmable; it owns movement, look and
     * jump.
     */
    private final class CombatGoal extends Goal {
        CombatGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
        @Override public boolean canUse() {
            return attack() != GuardianAttack.IDLE || getTarget() != null && canHarm(getTarget());
        }
        @Override public boolean requiresUpdateEveryTick() { return true; }
        @Override public void stop() { navigation.stop(); }
        @Override public void tick() {
            // Navigation stays stopped during attacks, because tickAttack controls all motion.
            if (attack() != GuardianAttack.IDLE) { navigation.stop(); return; }
            LivingEntity target = getTarget();
            // The target is dropped beyond 42 blocks or once canHarm fails.
            if (target == null || !canHarm(target) || distanceTo(target) > 42) { setTarget(null); return; }
            double distance = distanceTo(target); face(kind == GuardianKind.XUANWU ? 3f : 5f);
            // Attack once cooled down and in range; otherwise reposition late in the
            // cooldown or when the target is out of reach or sight.
            if (cooldown == 0 && distance <= 23 && hasLineOfSight(target) && onGround()) {
                // floorMod keeps next in 0..3 even after sequence overflows.
                int next = Math.floorMod(sequence++, 4);
                GuardianAttack chosen = switch (kind) {
                    // E.g. at distance 12 with next 2 and last CINDER_RAIN, none of the first
                    // three tests pass, so FLAME_FAN is chosen.
                    case PHOENIX -> distance < 8 && lastAttack != GuardianAttack.WING_SWEEP
                            ? GuardianAttack.WING_SWEEP
                            : next == 0 && distance > 8 ? GuardianAttack.SOARING_DASH
                            : next == 1 || lastAttack == GuardianAttack.FLAME_FAN
                            ? GuardianAttack.CINDER_RAIN : GuardianAttack.FLAME_FAN;
                    // A fixed cycle of breath, lances, geysers, then breath again; a stagger never
                    // breaks it, since STAGGER is not remembered.
                    case DRAGON -> lastAttack == GuardianAttack.TIDAL_BREATH
                            ? GuardianAttack.TIDAL_LANCES
                            : lastAttack == GuardianAttack.TIDAL_LANCES
                            ? GuardianAttack.ABYSSAL_GEYSERS : GuardianAttack.TIDAL_BREATH;
                    // E.g. next 3 at distance 6 after SHELL_GUARD reaches the CRUSH test and picks
                    // CRUSH.
                    case XUANWU -> next == 2 ? GuardianAttack.GRAVITY_BURST
                            : distance > 11 && next == 0
                            && lastAttack != GuardianAttack.SHELL_RUSH ? GuardianAttack.SHELL_RUSH
                            : next == 1 ? GuardianAttack.SHELL_GUARD
                            : distance < 9 && lastAttack != GuardianAttack.CRUSH
                            ? GuardianAttack.CRUSH : GuardianAttack.SHOCKWAVE;
                };
                beginAttack(chosen);
            } else if (cooldown <= (awakened() ? 14 : 30) && cooldown > 6
                    || !(distance <= 23) || !hasLineOfSight(target)) {
                // Moves to a kind-specific preferred distance late in the cooldown (ticks 7 to 30,
                // or 7 to 14 awakened) or when out of range or sight; otherwise the boss holds
                // still.
                GuardianMovement.reposition(CelestialGuardian.this, target,
                        kind == GuardianKind.PHOENIX ? 11.0 : kind == GuardianKind.DRAGON ? 15.0 : 7.0,
                        sequence, awakened() ? 1.15 : 1.05);
            } else navigation.stop();
        }
    }
}
