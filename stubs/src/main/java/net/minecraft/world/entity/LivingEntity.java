// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): health, attributes, effects and equipment as plain state; posts the NeoForge living events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    private boolean fallFlying;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable protected Player lastHurtByPlayer;
    /** The drops of a death being gathered (NeoForge's captured drops), null otherwise. */
    @Nullable private List<ItemEntity> deathDrops;
    @Nullable private LivingEntity lastHurtMob;
    @Nullable private BlockPos sleepingPos;
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        float current = getHealth();
        if (current > 0.0F) {
            setHealth(current + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Only the lower bound is kept; Minecraft also caps absorption at the MAX_ABSORPTION
        // attribute value.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /**
     * Posts LivingIncomingDamageEvent, then subtracts the amount (absorption first) and dies at zero health; no armour
     * or cooldown rules.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) {
            return false;
        }
        amount = incoming.getAmount();
        if (amount <= 0.0F && !source.is(DamageTypes.GENERIC_KILL)) {
            return false;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
        }
        lastHurt = amount;
        hurtTime = hurtDuration = 10;
        actuallyHurt(source, amount);
        markHurt();
        if (isDeadOrDying()) {
            // No totem check comes first, unlike Minecraft, where a totem of undying can save the
            // entity before die runs.
            die(source);
        } else {
            SoundEvent sound = getHurtSound(source);
            if (sound != null) {
                playSound(sound, getSoundVolume(), 1.0F);
            }
        }
        return true;
    }

    /** Posts LivingDamageEvent.Pre/Post around the health change. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.GENERIC_KILL)) {
            amount = Float.MAX_VALUE;
        }
        float original = amount;
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        float absorbed = Math.min(absorptionAmount, Math.max(0.0F, amount));
        setAbsorptionAmount(absorptionAmount - absorbed);
        float toHealth = amount - absorbed;
        if (toHealth > 0.0F) {
            setHealth(getHealth() - toHealth);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, amount));
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Posts LivingDeathEvent first; a cancelled event leaves the entity alive as it is. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        // Less than Minecraft's die: no kill score or kill credit, no DYING pose and no entity
        // event 3 are sent. Only the loot and the death sound follow.
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        SoundEvent sound = getDeathSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), 1.0F);
        }
    }

    /** The drops are gathered first, LivingDropsEvent may change or cancel them, then they spawn. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // recentlyHit is true whenever any player ever hurt it, unlike Minecraft's 100-tick
        // lastHurtByPlayerTime. The doMobLoot game rule is not checked, and no experience drops.
        boolean recentlyHit = lastHurtByPlayer != null;
        deathDrops = new ArrayList<>();
        if (shouldDropLoot()) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        List<ItemEntity> drops = deathDrops;
        deathDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) drops.forEach(level::addFreshEntity);
    }

    protected void dropEquipment() {
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    /** One roll of the entity's loot table (standin.HostLoot), each stack dropped where it died. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        for (ItemStack stack : standin.HostLoot.roll(getLootTable().location(), random)) {
            ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
            if (deathDrops != null) deathDrops.add(item);
            else level().addFreshEntity(item);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected ResourceKey<LootTable> getDefaultLootTable() {
        return getType().getDefaultLootTable();
    }

    public ResourceKey<LootTable> getLootTable() {
        return getDefaultLootTable();
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            // Removes on the client as well, and sends no entity event 60 first; Minecraft does
            // both only on the server.
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    /** Pushes away from (x, z) relative to this entity, reduced by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        // No LivingKnockBackEvent is posted here, unlike NeoForge, where it can change or cancel
        // the strength and direction.
        hasImpulse();
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    private void hasImpulse() {
        // Sets hurtMarked, where Minecraft's knockback sets hasImpulse.
        hurtMarked = true;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        // Always false: no attack damage, knockback or enchantment effects are applied, unlike
        // Minecraft's Mob attacks.
        return false;
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) {
            return false;
        }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
                == HitResult.Type.MISS;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        return old.update(effect);
    }

    protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed != null) {
            onEffectRemoved(removed);
            return true;
        }
        return false;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) {
            return false;
        }
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            activeEffects.remove(effect.getEffect());
            onEffectRemoved(effect);
        }
        return true;
    }

    protected void tickEffects() {
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            if (!effect.tick()) {
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
                activeEffects.remove(effect.getEffect());
                onEffectRemoved(effect);
            }
        }
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    // ---- pose and animation ----

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // updateSelf is ignored and no animate packet is sent. The swing always restarts at 0,
        // where Minecraft restarts only past half the swing and starts at -1.
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public boolean isSleeping() {
        // sleepingPos is never assigned in this class, so this stays false unless a subclass
        // changes it.
        return sleepingPos != null;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    @Override
    public void setYBodyRot(float rot) {
        this.yBodyRot = rot;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        // The swing always lasts 6 ticks; Minecraft lengthens or shortens it with Haste and Mining
        // Fatigue.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        if (!level().isClientSide) {
            tickEffects();
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        // The player is kept until removed, unlike Minecraft's 100-tick countdown.
        if (lastHurtByPlayer != null && lastHurtByPlayer.isRemoved()) {
            lastHurtByPlayer = null;
        }
    }

    /** Applies the current motion (no collisions) and lets it decay. */
    public void aiStep() {
        if (isImmobile()) {
            return;
        }
        travel(new Vec3(xxa, yya, zza));
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-7) {
            move(MoverType.SELF, motion);
            // Only a 0.91 decay per tick is applied: no gravity and no block friction, unlike
            // Minecraft's travel.
            setDeltaMovement(motion.scale(0.91));
        } else if (motion != Vec3.ZERO) {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putBoolean("FallFlying", fallFlying);
        // Only base values are saved, in a compound keyed by description id, and active effects
        // are not saved. Minecraft saves a list with ids and modifiers, so the tags do not match.
        CompoundTag attributeTag = new CompoundTag();
        for (AttributeInstance instance : attributes.getInstances()) {
            attributeTag.putDouble(instance.getAttribute().value().getDescriptionId(), instance.getBaseValue());
        }
        tag.put("attributes", attributeTag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) {
            CompoundTag attributeTag = tag.getCompound("attributes");
            for (AttributeInstance instance : attributes.getInstances()) {
                String key = instance.getAttribute().value().getDescriptionId();
                if (attributeTag.contains(key)) {
                    instance.setBaseValue(attributeTag.getDouble(key));
                }
            }
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        fallFlying = tag.getBoolean("FallFlying");
    }
}
