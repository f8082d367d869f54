/*
 * Defines a sect cultivator mob whose rank (0 to 2) and sect flag live in synced entity data and
 * drive its stats, name, loot table and weapon. Each rank change pulls stats from ImmortalCombat
 * and resets health. The combat helper ticks after every AI step, and while it reports busy the
 * melee goal stands down. ImmortalPaths decides who the mob attacks, who cannot hurt it and which
 * player gets credit for a kill, and a credited kill records a victory only once. Natural spawns
 * roll their rank and take their sect from the ImmortalIslands cell they stand in, while
 * resident() pins a placed mob to a home.
 */
package com.altarel.eternalcultivation.immortal;

import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public final class ImmortalEntity extends PathfinderMob implements com.altarel.eternalcultivation.effect.NpcCastPose {
    /**
     * Cast art and start time are synced so clients can read the pose through NpcCastPose.
     */
    private static final EntityDataAccessor<Integer> CAST_ART = SynchedEntityData.defineId(ImmortalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> CAST_START = SynchedEntityData.defineId(ImmortalEntity.class, EntityDataSerializers.LONG);

    @Override public int castArt() { return entityData.get(CAST_ART); }
    @Override public long castStarted() { return entityData.get(CAST_START); }
    /**
     * Both fields are written together, and the start is the level's game time at the call, so
     * readers can measure how long the pose has lasted.
     */
    @Override public void castPose(int art) { entityData.set(CAST_ART, art); entityData.set(CAST_START, level().getGameTime()); }
    private static final EntityDataAccessor<Integer> RANK = SynchedEntityData.defineId(ImmortalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DEMONIC = SynchedEntityData.defineId(ImmortalEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * home stays null until resident() or a saved ImmortalHome sets it; combat is bound to this
     * entity for its whole life.
     */
    private BlockPos home; private final ImmortalCombat combat = new ImmortalCombat(this);
    /**
     * Both flags are saved and reloaded, so a loaded mob neither re-equips nor records a second
     * victory.
     */
    private boolean loadoutInitialized; private boolean victoryRecorded;
    public ImmortalEntity(EntityType<? extends ImmortalEntity> type, Level level) { super(type, level); }
    /**
     * These are defaults only: rank() overwrites the health, attack, armor and toughness base
     * values with ImmortalCombat stats, so only speed, knockback resistance and follow range stay
     * as set here.
     */
    public static AttributeSupplier.Builder attributes() { return createMobAttributes().add(Attributes.MAX_HEALTH, 6000).add(Attributes.MOVEMENT_SPEED, 0.28).add(Attributes.ATTACK_DAMAGE, 90).add(Attributes.ARMOR, 26).add(Attributes.ARMOR_TOUGHNESS, 12).add(Attributes.KNOCKBACK_RESISTANCE, 0.8).add(Attributes.FOLLOW_RANGE, 32); }
    /**
     * CAST_ART starts at -1 and CAST_START at 0 until castPose is called.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(RANK, 0); builder.define(DEMONIC, false); builder.define(CAST_ART, -1); builder.define(CAST_START, 0L); }
    public boolean demonic() { return entityData.get(DEMONIC); }

    @Override
    protected net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getDefaultLootTable() {
        // Only rank 2 swaps to a sect-specific table under entities/, and lower ranks keep the
        // entity type's default table.
        if (rank() != 2) return super.getDefaultLootTable();
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "entities/" + (demonic() ? "crimson_eclipse_leader" : "celestial_lotus_leader")));
    }

    // Loot drops only for kills by a survival-mode player, not for /kill.
    @Override
    protected void dropFromLootTable(net.minecraft.world.damagesource.DamageSource source, boolean recentlyHit) {
        net.minecraft.world.entity.player.Player responsible = ImmortalPaths.responsiblePlayer(source);
        // This also skips when victoryRecorded is already true; that flag is set in
        // dropCustomDeathLoot and saved with the mob.
        if (!victoryRecorded && responsible instanceof net.minecraft.server.level.ServerPlayer p && !p.isCreative() && !p.isSpectator() && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)) super.dropFromLootTable(source, recentlyHit);
    }

    public void demonic(boolean value) { entityData.set(DEMONIC, value); refreshName(); }
    public int rank() { return entityData.get(RANK); }
    /**
     * The clamp means rank(5) stores 2 and rank(-1) stores 0, so refreshName's array index and
     * ImmortalCombat.stats always get 0..2. Health is reset to the new maximum, which
     * readAdditionalSaveData has to undo.
     */
    public void rank(int value) { entityData.set(RANK, Math.clamp(value, 0, 2)); var s = ImmortalCombat.stats(rank()); getAttribute(Attributes.MAX_HEALTH).setBaseValue(s.health()); getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(s.melee()); getAttribute(Attributes.ARMOR).setBaseValue(s.armor()); getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(s.toughness()); setHealth(getMaxHealth()); refreshName(); }
    private void refreshName() { setCustomName(Component.literal((demonic() ? "Crimson Eclipse " : "Celestial Lotus ") + new String[]{"Immortal Disciple", "Immortal Elder", "Immortal Sect Leader"}[rank()])); }
    /**
     * The rank is set first and resets stats and health. The mob is then tied to within 12 blocks
     * of pos and marked so it never despawns.
     */
    public void resident(BlockPos pos, int rank) { rank(rank); home = pos.immutable(); restrictTo(home, 12); setPersistenceRequired(); }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // While combat.busy() is true the melee goal neither starts nor keeps running, so melee
        // chasing pauses during ImmortalCombat's own actions.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.1, true) { @Override public boolean canUse() { return !combat.busy() && super.canUse(); } @Override public boolean canContinueToUse() { return !combat.busy() && super.canContinueToUse(); } });
        // This ranks below melee: when the mob is not fighting, it walks back inside its 12-block
        // home restriction before it strolls.
        goalSelector.addGoal(2, new MoveTowardsRestrictionGoal(this, 0.7));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets only players that ImmortalPaths marks as opposing this sect, within 16 blocks
        // (256 is 16 squared), with a random check interval of 10 and line of sight required.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, e -> e instanceof Player p && ImmortalPaths.opposing(p, demonic()) && distanceToSqr(p) <= 256.0));
    }

    /**
     * Protected allies can never be attacked, even when HurtByTargetGoal selects them.
     */
    @Override public boolean canAttack(LivingEntity target) { return !(target instanceof Player p && ImmortalPaths.protectedAlly(p, demonic())) && super.canAttack(target); }
    @Override public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        Player responsible = ImmortalPaths.responsiblePlayer(source);
        // Damage traced to a protected ally is refused before super.hurt runs, so an ally cannot
        // harm the immortal even by accident.
        if (responsible != null && ImmortalPaths.protectedAlly(responsible, demonic())) return false;
        boolean result = super.hurt(source, amount);
        // On the server, any living attacker other than the mob itself becomes its target, except
        // players in creative or spectator mode.
        if (result && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker && attacker != this && !(attacker instanceof Player p && (p.isCreative() || p.isSpectator()))) setTarget(attacker);
        return result;
    }

    @Override protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The flag makes the record one-shot per mob; it is set before the credit check, so a
        // /kill or a creative kill also uses it up.
        if (victoryRecorded) return; victoryRecorded = true;
        Player responsible = ImmortalPaths.responsiblePlayer(source);
        // This uses the same credit rule as dropFromLootTable: a ServerPlayer who is neither
        // creative nor spectator, and not a generic kill.
        if (responsible instanceof net.minecraft.server.level.ServerPlayer p && !p.isCreative() && !p.isSpectator() && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)) {
            ImmortalPaths.recordVictory(p, this);
        }
    }
    /**
     * The loadout is tried on every server tick before the AI runs, and it returns at once after
     * the first success.
     */
    @Override public void aiStep() { if (!level().isClientSide) initializeLoadout(); super.aiStep(); combat.tick(); }

    public com.altarel.eternalcultivation.immortal.ImmortalCombat combat() { return combat; }
    public void initializeLoadout() {
        if (loadoutInitialized || level().isClientSide) return;
        // Only an empty main hand is filled. The seed mixes the block position hash with the rank,
        // so the same spot and rank always give the same seed.
        if (getMainHandItem().isEmpty()) setItemSlot(EquipmentSlot.MAINHAND, ImmortalCombat.loadout(demonic(), Long.hashCode(blockPosition().asLong()) + rank()));
        // A zero drop chance and no pickup keep the weapon from dropping on death and stop the mob
        // from swapping gear.
        setDropChance(EquipmentSlot.MAINHAND, 0.0F); setCanPickUpLoot(false); loadoutInitialized = true;
    }

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand interactions pass, so each click is handled only once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof net.minecraft.server.level.ServerPlayer p) {
            // A greeting needs the mob to have no current target and the player to not be
            // opposing; otherwise the refusal shows on the action bar.
            if (getTarget() == null && !ImmortalPaths.opposing(p, demonic())) ImmortalJourney.greet(p);
            else p.displayClientMessage(Component.literal("The immortal will not speak to an enemy or while fighting."), true);
        }
        // Success is returned whichever branch ran, on both sides.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    // One in four natural spawns is an elder; the sect follows the island it stands on.
    @Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data) {
        // Rolls 0 to 4 out of 0 to 19 give an elder; natural spawns never roll rank 2.
        int roll = level.getRandom().nextInt(20); rank(roll < 5 ? 1 : 0);
        // In the immortal dimension, the cell's island is computed from the level's RandomState,
        // so every spawn in one cell gets the same sect.
        if (level.getLevel().dimension().equals(ModDimensions.IMMORTAL_LANDS)) demonic(ImmortalIslands.forState(level.getLevel().getChunkSource().randomState()).island(getBlockX(), getBlockZ()).demonic());
        return super.finalizeSpawn(level, difficulty, reason, data);
    }
    /**
     * Home is stored as a packed long, and only when it has been set.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("ImmortalRank", rank()); tag.putBoolean("ImmortalDemonic", demonic()); tag.putBoolean("ImmortalVictoryRecorded", victoryRecorded); tag.putBoolean("ImmortalLoadout", loadoutInitialized); if (home != null) tag.putLong("ImmortalHome", home.asLong()); }
    /**
     * Health is kept as a fraction first because rank() resets it to the maximum. For example,
     * 1500 of 6000 gives 0.25, and after rank() health becomes the new maximum times 0.25.
     * Math.max(1F, …) avoids dividing by zero.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); float fraction = getHealth() / Math.max(1F, getMaxHealth()); rank(tag.getInt("ImmortalRank")); demonic(tag.getBoolean("ImmortalDemonic")); setHealth(getMaxHealth() * Math.clamp(fraction, 0F, 1F)); loadoutInitialized = tag.getBoolean("ImmortalLoadout"); victoryRecorded = tag.getBoolean("ImmortalVictoryRecorded"); if (tag.contains("ImmortalHome")) { home = BlockPos.of(tag.getLong("ImmortalHome")); restrictTo(home, 12); } }

    public static void spawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Natural spawns happen only in the immortal dimension, on a block with a sturdy top face,
        // with no fluid at the feet and raw light above 8. REPLACE overrides any earlier placement
        // for this type.
        event.register(ModEntities.IMMORTAL.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> level.getLevel().dimension().equals(ModDimensions.IMMORTAL_LANDS) && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP) && level.getFluidState(pos).isEmpty() && level.getRawBrightness(pos, 0) > 8, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
