/*
 * Runs a boss mob that is leashed to a spring anchor and fights through timed attacks. The inner
 * combat goal picks an attack from distance and a rotating sequence counter, and beginAttack
 * stores that attack and its start game time in synched entity data. The server tick then calls
 * tickAttack until the attack's duration elapses, and finishAttack returns to IDLE and sets a
 * cooldown. Damage taken rises once elapsed time reaches recoveryStart. On death the anchor's
 * spring is told of the defeat.
 */
package com.altarel.eternalcultivation.entity;

import com.altarel.eternalcultivation.sect.JadeSpringBlockEntity;
import com.altarel.eternalcultivation.sect.JadeSpringDefeats;
import com.altarel.eternalcultivation.sect.QilinHuntService;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class JadeflameQilin extends Monster {
    /**
     * ATTACK holds the current attack's ordinal and ATTACK_STARTED the game time it began, so
     * elapsed time is derived rather than counted. AWAKENED flips once, at half health.
     */
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.defineId(JadeflameQilin.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ATTACK_STARTED = SynchedEntityData.defineId(JadeflameQilin.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(JadeflameQilin.class, EntityDataSerializers.BOOLEAN);
    /**
     * Dust for the jade and gold effects; the second argument is particle scale.
     */
    private static final DustParticleOptions JADE = new DustParticleOptions(new Vector3f(0.12F, 0.88F, 0.68F), 1.35F);
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.65F, 0.12F), 1.25F);
    /** Announced when an attack's recovery opens, including a stagger that starts mid-charge. */
    private static final String RECOVERY_WARNING = "RECOVERY — the Qilin is open to counterattacks";

    /**
     * Players are added as they start tracking the entity and removed when they stop; tick keeps
     * the bar's progress equal to the health fraction.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * UUIDs already struck by the current charge, so each victim is hit at most once per charge;
     * cleared when an attack begins or finishes.
     */
    private final Set<UUID> chargeHits = new HashSet<>();
    /**
     * Direction of the current attack. It is aimed during wind-up and then held fixed for the
     * active phase.
     */
    private Vec3 attackDirection = Vec3.ZERO;
    /**
     * Counts down only while IDLE; the combat goal starts an attack only at exactly 0.
     */
    private int attackCooldown = 60;
    /**
     * Advanced on every attack selection to rotate between attacks; saved so the rotation resumes
     * after reload.
     */
    private int attackSequence;
    /**
     * Defers the awakening roar until the Qilin is IDLE, because beginAttack refuses while another
     * attack runs.
     */
    private boolean awakeningRoarPending;
    @Nullable private BlockPos springAnchor;

    @Nullable public BlockPos springAnchor() { return springAnchor; }

    /**
     * Stores an immutable copy and restricts the home area to radius 24, the same radius the tick
     * leash uses.
     */
    public void bindSpring(BlockPos pos) {
        this.springAnchor = pos.immutable();
        restrictTo(pos, 24);
    }

    /**
     * Never despawns; water is marked impassable (-1) and fire cells cost nothing to path through.
     */
    public JadeflameQilin(EntityType<? extends JadeflameQilin> type, Level level) {
        super(type, level);
        xpReward = 100;
        setPersistenceRequired();
        setPathfindingMalus(PathType.WATER, -1.0F);
        setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1200.0)
                .add(Attributes.MOVEMENT_SPEED, 0.40)
                .add(Attributes.ATTACK_DAMAGE, 22.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.95)
                .add(Attributes.STEP_HEIGHT, 1.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(ATTACK, QilinAttack.IDLE.ordinal());
        data.define(ATTACK_STARTED, 0L);
        data.define(AWAKENED, false);
    }

    @Override
    protected void registerGoals() {
        // The combat goal at priority 1 takes MOVE, LOOK and JUMP, so strolling and looking only
        // run when it is inactive.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new QilinCombatGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.65D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 14.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public QilinAttack getAttack() { return QilinAttack.byId(entityData.get(ATTACK)); }

    /**
     * Elapsed = game time − start + partialTick, clamped to [0, duration]. For example, started at
     * 1000, now 1012, partial 0.5 gives 12.5; IDLE always gives 0.
     */
    public float getAttackTime(float partialTick) {
        if (getAttack() == QilinAttack.IDLE) return 0.0F;
        return Mth.clamp(level().getGameTime() - entityData.get(ATTACK_STARTED) + partialTick, 0.0F, getAttack().duration);
    }

    public boolean isAwakened() { return entityData.get(AWAKENED); }

    /**
     * Server only, alive, and only from IDLE to a non-IDLE attack; otherwise returns false and
     * changes nothing. It freezes horizontal motion, clears charge hits, locks the direction to
     * current facing and announces the warning, passing true only for STAGGER.
     */
    public boolean beginAttack(QilinAttack attack) {
        if (level().isClientSide() || !isAlive() || getAttack() != QilinAttack.IDLE || attack == QilinAttack.IDLE) return false;
        entityData.set(ATTACK_STARTED, level().getGameTime());
        entityData.set(ATTACK, attack.ordinal());
        navigation.stop();
        setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
        chargeHits.clear();
        attackDirection = forward();
        playSound(attack == QilinAttack.BREATH ? SoundEvents.BLAZE_AMBIENT : SoundEvents.RAVAGER_ROAR, 1.6F, attack == QilinAttack.ROAR ? 0.65F : 0.85F);
        GuardianSignals.announce(this, GuardianSignals.warning(attack), attack == QilinAttack.STAGGER);
        return true;
    }

    /**
     * Cooldown after any attack is 20 ticks awakened, 34 otherwise; ATTACK_STARTED is left stale
     * since IDLE ignores it.
     */
    private void finishAttack() {
        entityData.set(ATTACK, QilinAttack.IDLE.ordinal());
        attackCooldown = isAwakened() ? 20 : 34;
        chargeHits.clear();
        setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
    }

    /**
     * finishAttack runs first so its cooldown is then overwritten by the longer 80-tick reset
     * value.
     */
    public void resetEncounter() {
        finishAttack();
        entityData.set(AWAKENED, false);
        awakeningRoarPending = false;
        attackCooldown = 80;
        attackSequence = 0;
        bossEvent.setColor(BossEvent.BossBarColor.GREEN);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        GuardianArena.bossTick(this);
        // The boss bar label is refreshed every 5 ticks: idle, recovery (elapsed ≥ recoveryStart)
        // or the attack's warning.
        if (tickCount % 5 == 0) {
            bossEvent.setName(getDisplayName().copy().append(" | " + (getAttack() == QilinAttack.IDLE ? "Repositioning"
                    : getAttackTime(0.0F) >= recoveryStart() ? "RECOVERY — strike now" : GuardianSignals.warning(getAttack()))));
        }
        bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
        // A dead Qilin hides its bar and skips leash, awakening and attack logic.
        if (!isAlive()) { bossEvent.setVisible(false); return; }
        // Squared distances: leash triggers when the Qilin is over 24 blocks or its target over 28
        // blocks from the anchor's bottom centre. It then drops the target, cancels any attack and
        // walks to a point 6.5 blocks toward negative Z from the anchor.
        if (springAnchor != null && (position().distanceToSqr(Vec3.atBottomCenterOf(springAnchor)) > 24 * 24
                || getTarget() != null && getTarget().position().distanceToSqr(Vec3.atBottomCenterOf(springAnchor)) > 28 * 28)) {
            setTarget(null);
            if (getAttack() != QilinAttack.IDLE) finishAttack();
            navigation.moveTo(springAnchor.getX() + 0.5, springAnchor.getY(), springAnchor.getZ() - 6.5, 1.0);
        }
        // With 1200 max health this fires at 600 or below; the AWAKENED guard makes it happen
        // once, until resetEncounter.
        if (!isAwakened() && getHealth() <= getMaxHealth() * 0.5F) {
            entityData.set(AWAKENED, true);
            awakeningRoarPending = true;
            bossEvent.setColor(BossEvent.BossBarColor.RED);
        }
        if (getAttack() == QilinAttack.IDLE) {
            if (attackCooldown > 0) attackCooldown--;
            if (awakeningRoarPending) { awakeningRoarPending = false; beginAttack(QilinAttack.ROAR); }
        } else {
            tickAttack((ServerLevel) level());
        }
    }

    /**
     * Drives the running attack one tick at a time from elapsed game time. Because getAttackTime
     * clamps to duration, time reaches duration exactly and the attack ends there.
     */
    private void tickAttack(ServerLevel level) {
        QilinAttack attack = getAttack();
        int time = (int) getAttackTime(0.0F);
        if (time >= attack.duration) { finishAttack(); return; }
        // Game time advances one per tick, so this fires once. STAGGER starts inside a charge tick
        // and announces there instead, and IDLE and ROAR never do.
        if (time == recoveryStart()) GuardianSignals.announce(this, RECOVERY_WARNING, true);
        // Only ticks 30–52 of a charge keep horizontal velocity; every other attack tick pins the
        // Qilin in place.
        boolean chargeCommitted = attack == QilinAttack.CHARGE && time >= 30 && time <= 52;
        if (!chargeCommitted) {
            setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
        }
        switch (attack) {
            case ROAR -> {
                // Expanding ring every 5 ticks; radius 1 + 0.14t, so at t = 20 it is 3.8 blocks.
                if (time % 5 == 0) ring(level, 1.0 + time * 0.14, getY() + 0.2, 24, GOLD);
            }
            case STOMP -> {
                // The telegraph ring uses radius 7.5, matching the stomp's hit radius. After the
                // hit at 32, the shockwave radius is (t−31)·0.6: 0.6 at t = 32 up to 7.8 at t =
                // 44.
                if (time < 32 && time % 4 == 0) ring(level, 7.5, getY() + 0.12, 32, GOLD);
                if (time == 32) stomp(level);
                if (time >= 32 && time <= 44 && time % 2 == 0) ring(level, (time - 31) * 0.6, getY() + 0.2, 40, JADE);
            }
            case BREATH -> {
                if (time < 30) {
                    // Aim follows the target, from the mouth to the target's box centre, until
                    // tick 22; ticks 22–29 keep the last aim.
                    if (time < 22) { faceTarget(3.0F); LivingEntity t = getTarget(); attackDirection = t == null ? forward() : t.getBoundingBox().getCenter().subtract(mouthPosition()).normalize(); }
                    if (time % 3 == 0) { particles(level, GOLD, mouthPosition(), 5, 0.22); particles(level, JADE, mouthPosition(), 3, 0.35); }
                }
                if (time == 30) playSound(SoundEvents.BLAZE_SHOOT, 2.0F, 0.65F);
                // Fire lasts ticks 30–66. Damage lands only at 30, 40, 50 and 60, four pulses, and
                // visuals every even tick.
                if (time >= 30 && time <= 66) breath(level, (time - 30) % 10 == 0, time % 2 == 0);
            }
            case CHARGE -> {
                if (time < 30) {
                    // Aim follows the target until tick 22. Every 4 ticks a gold line marks the
                    // path from 2 to 16 blocks ahead.
                    if (time < 22) { faceTarget(4.0F); attackDirection = forward(); }
                    if (time % 4 == 0) for (int i = 2; i <= 16; i += 2) particles(level, GOLD, position().add(attackDirection.scale(i)).add(0, 0.15, 0), 2, 0.1);
                } else if (time <= 52) {
                    if (time == 30) playSound(SoundEvents.RAVAGER_ATTACK, 2.0F, 0.65F);
                    Vec3 step = attackDirection.scale(chargeSpeed(time));
                    // Parsed as (time > 31 and horizontal collision) or unsafe ground, so a wall
                    // hit at ticks 30–31 is ignored. finishAttack must precede beginAttack, which
                    // only starts from IDLE, and the return skips this tick's movement.
                    if (time > 31 && horizontalCollision || !safeGroundAhead(step)) {
                        finishAttack();
                        beginAttack(QilinAttack.STAGGER);
                        GuardianSignals.announce(this, RECOVERY_WARNING, true);
                        playSound(SoundEvents.RAVAGER_STUNNED, 1.5F, 0.7F);
                        particles(level, GOLD, position().add(forward().scale(1.6)).add(0, 1.0, 0), 18, 0.65);
                        return;
                    }
                    setDeltaMovement(step.x, getDeltaMovement().y, step.z);
                    // The search box is the body swept along this tick's step plus 0.3. A victim
                    // is struck only with a clear block line from 1.1 above the Qilin's feet.
                    for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(step).inflate(0.3), this::canHarm)) {
                        if (!chargeHits.contains(victim.getUUID()) && clearPath(position().add(0, 1.1, 0), victim.getBoundingBox().getCenter())) {
                            chargeHits.add(victim.getUUID());
                            strike(victim, 1.35F, 1.5F);
                        }
                    }
                    if (time % 2 == 0) { particles(level, JADE, position().subtract(attackDirection.scale(1.4)).add(0, 0.2, 0), 8, 0.85); particles(level, GOLD, position().add(0, 1.8, 0), 3, 1.1); }
                }
            }
            default -> { }
        }
    }

    /**
     * Ramps in over ticks 30–35 and eases down over 49–52. Unawakened: tick 30 gives 1.2·0.98·0.72
     * ≈ 0.847 blocks/tick, the peak is 1.176 and tick 52 gives 1.176·0.7 ≈ 0.823. Awakened uses
     * 1.12 instead of 0.98, peaking at 1.344.
     */
    private double chargeSpeed(int time) {
        double ease = Mth.smoothstep(Mth.clamp((time - 30) / 5.0, 0.0, 1.0));
        double settling = Mth.smoothstep(Mth.clamp((time - 49) / 3.0, 0.0, 1.0));
        return 1.2D * (isAwakened() ? 1.12 : 0.98) * (0.72 + 0.28 * ease) * (1.0 - 0.30 * settling);
    }

    private void stomp(ServerLevel level) {
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.6F, 0.65F);
        Vec3 eye = position().add(0, 0.8, 0);
        // The box is only a coarse query; victims are then filtered to a 7.5 horizontal radius.
        // Damage falls linearly from 1.4× at the centre to 0.7× at the edge; at 3.75 blocks it is
        // 1.4·0.75 = 1.05×.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(getX() - 7.5, getY() - 1.0, getZ() - 7.5, getX() + 7.5, getY() + 3.5, getZ() + 7.5), this::canHarm)) {
            double distance = Math.sqrt(victim.position().subtract(position()).horizontalDistanceSqr());
            if (distance <= 7.5 && clearPath(eye, victim.getBoundingBox().getCenter())) strike(victim, (float) (1.4 * (1.0 - 0.5 * distance / 7.5)), 1.1F);
        }
        particles(level, JADE, position().add(0, 0.15, 0), 45, 1.5);
        particles(level, GOLD, position().add(0, 0.25, 0), 24, 2.1);
        level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.12, getZ(), 18, 1.8, 0.08, 1.8, 0.025);
    }

    /**
     * Seven visual arms: arm 0 follows the exact aim, and arms 1–6 sit 60° apart on a 0.17 offset
     * cone that rotates 0.14 rad per tick. Each arm stops at the first block collider within 18
     * blocks.
     */
    private void breath(ServerLevel level, boolean damage, boolean visual) {
        Vec3 start = mouthPosition();
        if (visual) {
            Vec3 side = attackDirection.cross(new Vec3(0, 1, 0)).normalize();
            Vec3 up = side.cross(attackDirection).normalize();
            for (int arm = 0; arm < 7; arm++) {
                double angle = (arm - 1) * Math.PI / 3.0 + getAttackTime(0.0F) * 0.14;
                Vec3 lateral = arm == 0 ? Vec3.ZERO : side.scale(Math.cos(angle) * 0.17).add(up.scale(Math.sin(angle) * 0.17));
                Vec3 direction = attackDirection.add(lateral).normalize();
                Vec3 end = clippedEndpoint(start, start.add(direction.scale(18.0)));
                double length = start.distanceTo(end);
                for (double d = 0.4; d < length; d += 0.9) {
                    Vec3 point = start.add(direction.scale(d));
                    level.sendParticles(arm % 2 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME, point.x, point.y, point.z, 1, 0.12, 0.12, 0.12, 0.012);
                }
            }
            particles(level, GOLD, start, 4, 0.18);
        }
        if (!damage) return;
        // Cone test: squared distance from the axis is |rel|² − along². The allowed radius is 0.65
        // plus 0.18 per block forward plus half the victim's width, so at 10 blocks for a 0.6-wide
        // victim it is 2.75.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, start.add(attackDirection.scale(18.0))).inflate(4.0), this::canHarm)) {
            Vec3 relative = victim.getBoundingBox().getCenter().subtract(start);
            double along = relative.dot(attackDirection);
            double allowedRadius = 0.65 + Math.max(0.0, along) * 0.18 + victim.getBbWidth() * 0.5;
            if (along >= 0 && along <= 18 && relative.lengthSqr() - along * along <= allowedRadius * allowedRadius && clearPath(start, victim.getBoundingBox().getCenter())) {
                strike(victim, 0.50F, 0.1F);
            }
        }
    }

    /**
     * Players count unless creative or marked recovering by the arena. Other mobs count only if
     * they are the current target or a pet owned by it; the null check stops ownerless pets
     * matching a null target.
     */
    private boolean canHarm(LivingEntity victim) {
        if (victim == this || victim instanceof JadeflameQilin || !victim.isAlive() || victim.isSpectator() || isAlliedTo(victim) || victim.isAlliedTo(this)) return false;
        if (victim instanceof Player player) return !player.isCreative() && (!(player instanceof ServerPlayer server) || !GuardianArena.recovering(server, this));
        return victim == getTarget() || victim instanceof TamableAnimal tame && tame.getOwner() == getTarget() && getTarget() != null;
    }

    private void strike(LivingEntity victim, float multiplier, float knockback) {
        // Attack damage × multiplier × 1.2 when awakened. For example, an awakened charge hit does
        // 22·1.35·1.2 = 35.64; knockback applies only if the hit landed.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier * (isAwakened() ? 1.2F : 1.0F);
        if (victim.hurt(damageSources().mobAttack(this), damage)) {
            victim.knockback(knockback, getX() - victim.getX(), getZ() - victim.getZ());
            // hurtMarked makes the new velocity from knockback sync to clients.
            victim.hurtMarked = true;
        }
    }

    private boolean safeGroundAhead(Vec3 move) {
        return GuardianMovement.safeStep(this, move);
    }

    /**
     * Both ray helpers test block collision shapes and ignore fluids. clippedEndpoint returns the
     * first hit point or the end, and clearPath is true only on a miss.
     */
    private Vec3 clippedEndpoint(Vec3 start, Vec3 end) {
        return level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getLocation();
    }

    private boolean clearPath(Vec3 start, Vec3 end) {
        return level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /**
     * Horizontal unit facing from yaw: yaw 0 points to +Z and yaw 90 to −X.
     */
    private Vec3 forward() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
    }

    /**
     * Offset blends from 2.33 forward and 4.32 up at rest to 2.50 and 3.75 at full breath pose
     * weight.
     */
    public Vec3 mouthPosition() {
        float breathPose = getAttack() == QilinAttack.BREATH ? QilinAttack.breathPoseWeight(getAttackTime(0.0F)) : 0.0F;
        return position()
                .add(forward().scale(Mth.lerp(breathPose, 2.33, 2.50)))
                .add(0.0, Mth.lerp(breathPose, 4.32, 3.75), 0.0);
    }

    /**
     * atan2 − 90 converts the direction into this yaw convention. Each call turns at most maxDelta
     * degrees, and body and head are snapped to the new yaw.
     */
    private void faceTarget(float maxDelta) {
        LivingEntity target = getTarget();
        if (target == null) return;
        Vec3 delta = target.position().subtract(position());
        float target_yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(Mth.approachDegrees(getYRot(), target_yaw, maxDelta));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    private void particles(ServerLevel level, DustParticleOptions dust, Vec3 pos, int count, double spread) {
        // Vertical spread is 30% of the horizontal spread, keeping clouds flat.
        level.sendParticles(dust, pos.x, pos.y, pos.z, count, spread, spread * 0.3, spread, 0.01);
    }

    private void ring(ServerLevel level, double radius, double y, int count, DustParticleOptions dust) {
        for (int i = 0; i < count; i++) {
            // count points evenly spaced around a horizontal circle at height y.
            double angle = Math.PI * 2.0 * i / count;
            level.sendParticles(dust, getX() + Math.cos(angle) * radius, y, getZ() + Math.sin(angle) * radius, 1, 0, 0.02, 0, 0);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) { return false; }

    /**
     * Clients always report false. The arena check runs before super.hurt, and once recovery opens
     * damage is ×1.30, so 100 becomes 130.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !level().isClientSide() && GuardianArena.cultivationHit(this, source)
                && super.hurt(source, getAttack() != QilinAttack.IDLE && getAttackTime(0.0F) >= recoveryStart() ? amount * 1.30F : amount);
    }

    /**
     * Recovery begins the tick after each active phase ends: stomp shockwave at 44, breath at 66,
     * charge at 52. STAGGER is all recovery; IDLE and ROAR never reach Integer.MAX_VALUE.
     */
    public int recoveryStart() {
        return switch (getAttack()) {
            case STOMP -> 45;
            case BREATH -> 67;
            case CHARGE -> 53;
            case STAGGER -> 0;
            default -> Integer.MAX_VALUE;
        };
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Releases the arena before the base removal runs.
        GuardianArena.release(this);
        super.remove(reason);
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) { return false; }

    @Override
    public int getMaxHeadYRot() { return 35; }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.RAVAGER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.RAVAGER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) { playSound(SoundEvents.HORSE_STEP, 0.6F, 0.65F); }

    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    @Override public void setCustomName(@Nullable Component name) { super.setCustomName(name); bossEvent.setName(getDisplayName()); }

    /**
     * The current attack and its start time are not saved; loading always resumes IDLE with a
     * 60-tick cooldown.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("QilinAwakened", isAwakened());
        tag.putInt("QilinAttackSequence", attackSequence);
        tag.putInt("QilinMovementRevision", 2);
        if (springAnchor != null) {
            tag.putLong("JadeSpringAnchor", springAnchor.asLong());
        }
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        springAnchor = tag.contains("JadeSpringAnchor") ? BlockPos.of(tag.getLong("JadeSpringAnchor")) : null;
        if (springAnchor != null) restrictTo(springAnchor, 24);
        // Older saves may carry a base speed from a previous movement revision; bring it up to the current value.
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // A missing revision reads as 0. Only the exact former default speeds are replaced: 0.32
        // for revisions below 2, and also 0.27 below 1, compared with a tolerance because they are
        // doubles.
        if (tag.getInt("QilinMovementRevision") < 2 && speed != null &&
                (Math.abs(speed.getBaseValue() - 0.32) < 0.000001
                || tag.getInt("QilinMovementRevision") < 1 && Math.abs(speed.getBaseValue() - 0.27) < 0.000001)) {
            speed.setBaseValue(0.40);
        }
        entityData.set(AWAKENED, tag.getBoolean("QilinAwakened"));
        entityData.set(ATTACK, QilinAttack.IDLE.ordinal());
        // Clamped so a negative stored sequence cannot yield negative remainders in attack
        // selection.
        attackSequence = Math.max(0, tag.getInt("QilinAttackSequence"));
        attackCooldown = 60;
        bossEvent.setName(getDisplayName());
        bossEvent.setColor(isAwakened() ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.GREEN);
    }

    /**
     * Active while an attack runs or the target is still harmable; it chooses attacks and
     * positioning, while the Qilin's own tick runs the attack itself.
     */
    private final class QilinCombatGoal extends Goal {
        QilinCombatGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
        @Override public boolean canUse() { LivingEntity t = getTarget(); return getAttack() != QilinAttack.IDLE || t != null && canHarm(t); }
        @Override public boolean requiresUpdateEveryTick() { return true; }
        @Override public void stop() { navigation.stop(); }

        @Override
        public void tick() {
            // During an attack tickAttack controls motion, so pathing is halted.
            if (getAttack() != QilinAttack.IDLE) { navigation.stop(); return; }
            LivingEntity target = getTarget();
            if (target == null || !canHarm(target)) { setTarget(null); return; }
            faceTarget(6.0F);
            double distance = distanceTo(target);
            if (distance > 40.0) { setTarget(null); return; }
            boolean clearSight = hasLineOfSight(target);
            if (attackCooldown == 0 && clearSight && distance <= 22.0 && onGround()) {
                // Close (<6.5): sequence mod 3 gives STOMP, STOMP, BREATH. Farther: even sequence
                // beyond 9 blocks gives CHARGE, else BREATH. At sequence 4 and 12 blocks: CHARGE,
                // then 5.
                QilinAttack selected = distance < 6.5 ? (attackSequence++ % 3 == 2 ? QilinAttack.BREATH : QilinAttack.STOMP)
                        : ((attackSequence++ % 2 == 0 && distance > 9.0 ? QilinAttack.CHARGE : QilinAttack.BREATH));
                beginAttack(selected);
                return;
            }
            // Repositions while cooldown is in (6, 12] awakened or (6, 26] otherwise, or when out
            // of range or sight; otherwise it stands still.
            if (attackCooldown <= (isAwakened() ? 12 : 26) && attackCooldown > 6 || !(distance <= 22.0) || !clearSight) {
                GuardianMovement.reposition(JadeflameQilin.this, target, 8.0, attackSequence, isAwakened() ? 1.2 : 1.1);
            } else {
                navigation.stop();
            }
        }
    }

    @Override
    public void die(DamageSource source) {
        // Captured before super.die, which may set dead, so the defeat is recorded only on the
        // first transition to dead.
        boolean wasAlive = !dead;
        super.die(source);
        if (dead) GuardianArena.release(this);
        if (!level().isClientSide() && dead && wasAlive && springAnchor != null) {
            JadeSpringDefeats.get((ServerLevel) level()).record(springAnchor, getUUID());
            QilinHuntService.recordDefeat(this, source);
            // The spring is notified only when its chunk is loaded and it still holds a
            // JadeSpringBlockEntity.
            if (level().hasChunkAt(springAnchor) && level().getBlockEntity(springAnchor) instanceof JadeSpringBlockEntity spring) {
                spring.defeated(this);
            }
        }
    }
}
