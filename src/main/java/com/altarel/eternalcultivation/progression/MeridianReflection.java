/*
 * Runs a server-side boss that copies one player's cultivation data and fights that player inside
 * a trial arena. bind copies the owner's data, builds the repertoire from the arts the owner can
 * use, and sets damageScale so the owner's own output needs a set number of hits to drain the
 * fixed 1000 health. Each tick keeps the reflection inside the arena and regenerates its ki. Each
 * tick also runs its formation fields and steps a telegraphed cast: warning particles until
 * releaseAt, visuals at release, and a hit check at impactAt. hurt accepts only technique damage
 * from the owner, may raise a rotating shield that reflects damage, and scales what lands.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.WeaponManifestations;
import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.FormationKind;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class MeridianReflection extends Monster {
    /**
     * Owner UUID, synced to clients; it stays empty until bind sets it.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(MeridianReflection.class,
            EntityDataSerializers.OPTIONAL_UUID);
    private static final DustParticleOptions WARNING = new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.1F), 1.7F);
    private static final TechniqueDefinition[] SHIELDS = {TechniqueDefinition.MIRROR_REBOUND_AEGIS,
            TechniqueDefinition.PRISMATIC_REVERSAL_WARD, TechniqueDefinition.HEXAGONAL_QI_BULWARK};
    /**
     * Incoming damage is multiplied by this when a shield fires, so a guarded hit lands 25%
     * lighter.
     */
    private static final float GUARDED_DAMAGE_FRACTION = 0.75F;
    /**
     * Game tick at which each art or shield may next be used; a missing entry counts as ready.
     */
    private final Map<TechniqueDefinition, Long> cooldowns = new EnumMap<>(TechniqueDefinition.class);
    private List<TechniqueDefinition> repertoire = List.of();
    private CultivationData mirror = CultivationData.initial();
    /**
     * Set only by bind and cleared on load, so a reflection restored from a save discards itself
     * on its first server tick.
     */
    private boolean runtime;
    /**
     * Multiplier on every incoming hit that maps the owner's real damage onto the fixed 1000
     * health.
     */
    private float damageScale = 1.0F;
    /**
     * cursor and shieldCursor are round-robin indices into the repertoire and SHIELDS; they only
     * grow or wrap.
     */
    private int ki, cursor, shieldCursor;
    /**
     * All are absolute game times; nextCast starts at 40 and bind resets it to two seconds after
     * binding.
     */
    private long nextCast = 40, releaseAt, impactAt, fieldUntil, nextField, nextGuard;
    private TechniqueDefinition casting;
    private FormationKind field;
    private Vec3 aim, start, fieldCenter;

    public MeridianReflection(EntityType<? extends MeridianReflection> type, Level level) {
        super(type, level);
        xpReward = 0;
    }

    @Override
    protected void registerGoals() {
        // Movement and casting are driven from tick().
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 1000.0).add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(OWNER, Optional.empty());
    }

    public UUID owner() {
        return entityData.get(OWNER).orElse(null);
    }

    /**
     * Keeps active combat techniques the player owns and whose realm requirement is met, in enum
     * order; learned applies the same ownership and realm test to a single art.
     */
    public static List<TechniqueDefinition> availableArts(ServerPlayer p) {
        CultivationData d = p.getData(ModAttachments.CULTIVATION);
        return Arrays.stream(TechniqueDefinition.values())
                .filter(t -> t.isActiveCombatTechnique() && d.hasTechnique(t)
                        && d.realmIndex() >= t.requiredRealm().index())
                .toList();
    }

    public List<TechniqueDefinition> repertoire() {
        return repertoire;
    }

    /**
     * Must run before the first tick, or tick discards the entity. The mirror data is read from
     * the player at bind time and is not refreshed afterwards.
     */
    public void bind(ServerPlayer p) {
        runtime = true;
        entityData.set(OWNER, Optional.of(p.getUUID()));
        mirror = p.getData(ModAttachments.CULTIVATION);
        repertoire = availableArts(p);
        ki = mirror.maxKi();
        CultivationTrials.Trial trial = CultivationTrials.current(p);
        // With an empty repertoire, 250 stands in for the strongest hit.
        double strongest = repertoire.stream().mapToDouble(TechniqueDefinition::baseDamage).max().orElse(250.0);
        double defense = 1.0 - Math.min(0.65, mirror.damageReductionPercent() / 100.0);
        // Example: strongest 100, attack bonus 20%, reduction 30%, no trial gives 100 × 1.2 × 0.7
        // × 8 = 672. A CONVERGENCE trial uses 4 + 0.5 per phase instead of 8, and a rematch
        // multiplies by 1.25.
        double effectiveHealth = strongest * (1.0 + mirror.attackBonusPercent() / 100.0) * defense
                * (trial != null && trial.pattern == CultivationTrials.Pattern.CONVERGENCE ? 4.0 + trial.phase * 0.5 : 8.0)
                * (trial != null && trial.rematch ? 1.25 : 1.0);
        // With 672 this gives a scale of about 1.488, so an unguarded 120 hit lands as 120 × 0.7 ×
        // 1.488 ≈ 125, and eight such hits kill. The floor of 100 caps the scale at 10.
        damageScale = (float) (1000.0 / Math.max(100.0, effectiveHealth));
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        setHealth(getMaxHealth());
        setCustomName(Component.literal(p.getScoreboardName() + "'s Inner Demon"));
        setCustomNameVisible(true);
        nextCast = level().getGameTime() + 40;
    }

    private boolean learned(TechniqueDefinition t) {
        return mirror.hasTechnique(t) && mirror.realmIndex() >= t.requiredRealm().index();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // Discards when unbound or when the trial no longer records this entity as its reflection.
        if (!runtime || !CultivationTrials.ownsReflection(owner(), getUUID())) {
            discard();
            return;
        }
        if (!isAlive()) {
            return;
        }
        // While the owner is offline, in another level, or out of a trial, the reflection idles
        // without discarding.
        ServerPlayer p = ((ServerLevel) level()).getServer().getPlayerList().getPlayer(owner());
        if (p == null) {
            return;
        }
        CultivationTrials.Trial trial = CultivationTrials.current(p);
        if (trial == null || p.level() != level()) {
            return;
        }
        long now = level().getGameTime();
        getLookControl().setLookAt(p, 30, 30);
        // Outside 10.7 blocks horizontally or 2 blocks vertically from the center, it returns to a
        // spot 5 blocks east of the center, but only if that box is free of collisions.
        if (position().subtract(trial.center).horizontalDistanceSqr() > 10.7 * 10.7
                || Math.abs(getY() - trial.center.y) > 2) {
            Vec3 home = trial.center.add(5, 0, 0);
            if (level().noCollision(this, getBoundingBox().move(home.subtract(position())))) {
                teleportTo(home.x, home.y, home.z);
            }
        }
        // Once per second it gains at least 4 ki. Its heal is the owner's regeneration scaled like
        // damage, capped at 2.
        if (now % 20 == 0) {
            ki = Math.min(mirror.maxKi(), ki + Math.max(4, mirror.passiveKiRegenerationPerSecond()));
            heal(Math.min(2F, mirror.healthRegenerationPerSecond() * damageScale));
        }
        // Formations run before the cast check, so fields keep working while an art is being
        // telegraphed.
        formationTick(p, now);
        // Cast timeline: 26 ticks of warning, visuals exactly at releaseAt, then the hit check at
        // impactAt, followed by a 24-tick pause before the next cast.
        if (casting != null) {
            getNavigation().stop();
            if (now < releaseAt) {
                if (now % 3 == 0) {
                    warning(p);
                }
                return;
            }
            if (now == releaseAt) {
                release(p);
            }
            if (now >= impactAt) {
                impact(p, trial);
                casting = null;
                nextCast = now + 24;
            }
            return;
        }
        // Every 10 ticks it picks a new move. Preferred distance is 65% of the shortest art range,
        // clamped to 2–5. With a range of 6 that is 3.9: it advances beyond 3.9, backs off below
        // 2.9, and otherwise only strafes.
        if (now % 10 == 0) {
            Vec3 toward = p.position().subtract(position());
            double closest = repertoire.stream().mapToDouble(TechniqueDefinition::range).min().orElse(4.5);
            double wanted = Math.min(5.0, Math.max(2.0, closest * 0.65));
            // The strafe sign follows a slow sine whose phase comes from the entity id. The strafe
            // is applied perpendicular to the line to the player.
            double side = Math.sin(now * 0.025 + getId()) * 0.8;
            Vec3 movement = toward.normalize().scale(toward.length() > wanted ? 1.0 : toward.length() < wanted - 1.0 ? -1.0 : 0.0)
                    .add(-toward.z * 0.05 * side, 0, toward.x * 0.05 * side);
            Vec3 destination = position().add(movement.scale(2));
            // Destinations more than 10 blocks from the center are dropped.
            if (destination.subtract(trial.center).horizontalDistanceSqr() < 100) {
                getNavigation().moveTo(destination.x, trial.center.y, destination.z, 1.1);
            }
        }
        if (now < nextCast || repertoire.isEmpty()) {
            return;
        }
        // Each art is tried at most once, starting at cursor. The cursor advances for every art
        // checked, so the next search resumes after the last one tried. The first art that is off
        // cooldown, affordable and in range within 0.5 is cast.
        for (int i = 0; i < repertoire.size(); i++) {
            TechniqueDefinition art = repertoire.get(Math.floorMod(cursor++, repertoire.size()));
            if (cooldowns.getOrDefault(art, 0L) <= now && ki >= art.kiCost() && !(distanceTo(p) > art.range() + 0.5)) {
                casting = art;
                ki -= art.kiCost();
                releaseAt = now + 26;
                impactAt = releaseAt + 9;
                // Cooldown is cut by the owner's reduction, with a floor of 20 ticks. For example,
                // 100 ticks with 30% gives 70.
                cooldowns.put(art, now + Math.max(20, Math.round(art.cooldownTicks()
                        * (1.0 - mirror.cooldownReductionPercent() / 100.0))));
                start = getEyePosition();
                Vec3 wanted = p.getBoundingBox().getCenter();
                // The aim is locked here: the first block hit on the line to the player's center,
                // or the center itself. Moving away from the mark therefore dodges the art.
                aim = level().clip(new ClipContext(start, wanted, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                        this)).getLocation();
                p.displayClientMessage(Component.literal("Inner Demon prepares " + art.displayName()
                        + " — leave the orange mark!"), true);
                if (art.isWeaponTechnique()) {
                    // Weapon projectiles travel 2 blocks per tick, so a distance of 7 lands
                    // ceil(3.5) = 4 ticks after release.
                    impactAt = releaseAt + Math.max(1, (int) Math.ceil(start.distanceTo(aim) / 2.0));
                }
                ((ServerLevel) level()).playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                        SoundSource.HOSTILE, 0.7F, 1.2F);
                break;
            }
        }
    }

    /**
     * Only valid while casting is set.
     */
    private double attackRadius() {
        return casting.isWeaponTechnique() ? 1.1 : Math.clamp(casting.areaRadius(), 1, 3.5);
    }

    /**
     * Sent only to the owner. It draws a 40-point ring, one point every 9°, at the player's foot
     * height, plus 13 points along the line from start to aim.
     */
    private void warning(ServerPlayer p) {
        ServerLevel l = (ServerLevel) level();
        for (int i = 0; i < 40; i++) {
            double a = i * Math.PI / 20, r = attackRadius();
            l.sendParticles(p, WARNING, true, aim.x + Math.cos(a) * r, p.position().y + .1, aim.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        Vec3 d = aim.subtract(start);
        for (int i = 0; i <= 12; i++) {
            Vec3 at = start.add(d.scale(i / 12.0));
            l.sendParticles(p, WARNING, true, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Weapon arts broadcast the visuals planned along start→aim. Other arts broadcast a single
     * 24-tick STRIKE visual.
     */
    private void release(ServerPlayer p) {
        swing(InteractionHand.MAIN_HAND, true);
        if (casting.isWeaponTechnique()) {
            for (CultivationVisualPayload v : WeaponManifestations.plan(this, casting, start, aim.subtract(start))) {
                v.broadcast((ServerLevel) level());
            }
        } else {
            new CultivationVisualPayload(CultivationVisualPayload.STRIKE, casting.ordinal(), getId(), start, aim, 24, (float) attackRadius())
                    .broadcast((ServerLevel) level());
        }
        ((ServerLevel) level()).playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1, .7F);
    }

    private void impact(ServerPlayer p, CultivationTrials.Trial trial) {
        // Weapon arts test the start→aim segment against the player box grown by 0.7. Area arts
        // test whether the player's current center is within the radius of the aim. Both tests use
        // where the player stands now.
        boolean hit = casting.isWeaponTechnique() ? p.getBoundingBox().inflate(0.7).clip(start, aim).isPresent()
                : p.getBoundingBox().getCenter().distanceToSqr(aim) < attackRadius() * attackRadius();
        // The hit also needs an unblocked line from the cast origin to the player's current
        // center.
        boolean clear = level().clip(new ClipContext(start, p.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
        if (!casting.isWeaponTechnique()) {
            new CultivationVisualPayload(CultivationVisualPayload.BURST, casting.ordinal(), getId(), aim, aim, 16, (float) attackRadius())
                    .broadcast((ServerLevel) level());
        }
        if (!hit || !clear) {
            return;
        }
        // Practice trials report a zero-damage hazard instead of hurting the player.
        if (trial.practice()) {
            CultivationTrials.hazard(trial, 0F);
            return;
        }
        float raw = casting.baseDamage() * (1F + mirror.attackBonusPercent() / 100F);
        double resistance = p.getData(ModAttachments.CULTIVATION).damageReductionPercent() / 100.0;
        // The cap is 55% of max health, divided by the player's remaining intake fraction, which
        // has a floor of 0.1. For example, 40 health and 50% reduction cap the hit at 44.
        raw = Math.min(raw, (float) (p.getMaxHealth() * 0.55 / Math.max(0.1, 1.0 - resistance)));
        // Knockback and debuffs apply only if the hurt call succeeded.
        if (p.hurt(damageSources().mobAttack(this), raw)) {
            p.knockback(.55, getX() - p.getX(), getZ() - p.getZ());
            if (casting.category() == TechniqueCategory.PALM) {
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 35, 0));
            }
            if (casting == TechniqueDefinition.GREAT_VOID_PALM) {
                p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 50, 0));
            }
        }
    }

    /**
     * While a field is active, it rebroadcasts the field every second with the remaining ticks and
     * applies the kind's effect: healing or ki for the reflection inside it, or slowness for the
     * player inside it. Fields last 200 ticks and a new one may start every 400.
     */
    private void formationTick(ServerPlayer p, long now) {
        if (field != null && now < fieldUntil) {
            if (now % 20 == 0) {
                new CultivationVisualPayload(CultivationVisualPayload.FIELD, field.technique.ordinal(), getId(), fieldCenter, fieldCenter,
                        (int) (fieldUntil - now), (float) field.radius).broadcast((ServerLevel) level());
                if (field == FormationKind.SANCTUARY && position().distanceToSqr(fieldCenter) < field.radius * field.radius) {
                    heal(2F);
                }
                if (field == FormationKind.SNARE && p.position().distanceToSqr(fieldCenter) < field.radius * field.radius) {
                    p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 0));
                }
                if (field == FormationKind.GATHERING && position().distanceToSqr(fieldCenter) < field.radius * field.radius) {
                    ki = Math.min(mirror.maxKi(), ki + 8);
                }
            }
            return;
        }
        if (now < nextField) {
            return;
        }
        List<FormationKind> available = Arrays.stream(FormationKind.values())
                .filter(k -> learned(k.technique) && ki >= k.cost).toList();
        if (!available.isEmpty()) {
            // The choice rotates with time. For example, with 3 available kinds at tick 1200,
            // (1200 / 400) % 3 = 0 picks the first.
            field = available.get((int) ((now / 400) % available.size()));
            ki -= field.cost;
            fieldUntil = now + 200;
            nextField = now + 400;
            fieldCenter = position();
        }
    }

    /**
     * A generic kill removes the reflection outright. All other damage counts only when it is
     * positive technique damage from the bound owner.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide) {
            return false;
        }
        if (source.is(DamageTypes.GENERIC_KILL)) {
            discard();
            return true;
        }
        if (!(source.getEntity() instanceof ServerPlayer p) || !p.getUUID().equals(owner())
                || !CultivationDamage.isTechnique(source) || amount <= 0 || !runtime) {
            return false;
        }
        TechniqueDefinition guard = null;
        long now = level().getGameTime();
        // Thorns damage never triggers a guard, and at most one guard fires per 200 ticks. Shields
        // are tried from shieldCursor, skipping any that are unlearned or cooling down, and the
        // cursor moves past the one used.
        if (!source.is(DamageTypes.THORNS) && now >= nextGuard) {
            for (int i = 0; i < SHIELDS.length; i++) {
                int index = (shieldCursor + i) % SHIELDS.length;
                TechniqueDefinition shield = SHIELDS[index];
                if (!learned(shield) || cooldowns.getOrDefault(shield, 0L) > now) {
                    continue;
                }
                cooldowns.put(shield, now + shield.cooldownTicks());
                nextGuard = now + 200;
                shieldCursor = (index + 1) % SHIELDS.length;
                guard = shield;
                new CultivationVisualPayload(CultivationVisualPayload.SHIELD, shield.ordinal(), getId(), getBoundingBox().getCenter(),
                        p.getEyePosition(), 12, 1.2F).broadcast((ServerLevel) level());
                break;
            }
        }
        // Example: a 120 hit, guarded, with 30% reduction and a scale of 1.488 gives 120 × 0.75 ×
        // 0.7 × 1.488 ≈ 93.7.
        float reduced = amount * (guard == null ? 1F : GUARDED_DAMAGE_FRACTION)
                * (1F - Math.min(0.65F, mirror.damageReductionPercent() / 100F)) * damageScale;
        // Standing inside its own active sanctuary removes a further 10%.
        if (field == FormationKind.SANCTUARY && level().getGameTime() < fieldUntil
                && position().distanceToSqr(fieldCenter) < field.radius * field.radius) {
            reduced *= 0.9F;
        }
        boolean damaged = super.hurt(source, reduced);
        CultivationTrials.Trial trial = CultivationTrials.current(p);
        // Only the two non-bulwark shields reflect, and only in a non-practice trial after damage
        // landed and the reflection survived. The reflected damage is the raw amount, capped at
        // 20% of the player's max health.
        if (damaged && isAlive() && guard != null
                && guard != TechniqueDefinition.HEXAGONAL_QI_BULWARK && trial != null && !trial.practice()) {
            p.hurt(damageSources().thorns(this), Math.min(amount, p.getMaxHealth() * 0.2F));
        }
        return damaged;
    }

    /**
     * A zero-duration FIELD payload tells clients to drop any field visual tied to this entity.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        if (!level().isClientSide && field != null) {
            new CultivationVisualPayload(CultivationVisualPayload.FIELD, field.technique.ordinal(), getId(), position(), position(), 0, 0F)
                    .broadcast((ServerLevel) level());
        }
        super.remove(reason);
    }

    /**
     * The reflection is kept in place for the whole fight: it never changes dimension, despawns in
     * peaceful or at distance, or drops loot.
     */
    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    /**
     * None of the bound state is saved, so a loaded reflection stays unbound and discards itself
     * on the next tick.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        runtime = false;
    }
}
