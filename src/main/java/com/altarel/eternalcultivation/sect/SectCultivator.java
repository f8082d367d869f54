/*
 * A sect NPC that never despawns, cannot be pushed and cannot change dimensions. It syncs its sect
 * path, master flag, role and cast pose to clients, and its role sets its health, armor, damage
 * and visible title. A player conversation is stored as a player UUID plus an expiry tick. A
 * priority-2 goal holds the NPC still while isConversing stays true. Damage is accepted only from
 * the generic kill type or from a server player that the combat helper treats as hostile. An outer
 * disciple without an assigned rank periodically matches its home against known training courts to
 * pick a role.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.effect.NpcCastPose;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class SectCultivator extends PathfinderMob implements VillagerDataHolder, NpcCastPose {
    /**
     * The cast art defaults to -1 when synced data is defined. The start tick lets a reader
     * measure how long the current pose has lasted.
     */
    private static final EntityDataAccessor<Integer> CAST_ART = SynchedEntityData.defineId(SectCultivator.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> CAST_START = SynchedEntityData.defineId(SectCultivator.class, EntityDataSerializers.LONG);
    @Override public int castArt() { return entityData.get(CAST_ART); }
    @Override public long castStarted() { return entityData.get(CAST_START); }
    /**
     * Writes the art and the current game time together, so the start tick always belongs to the
     * latest art.
     */
    @Override public void castPose(int art) { entityData.set(CAST_ART, art); entityData.set(CAST_START, level().getGameTime()); }
    private final SectCombat combat = new SectCombat(this);
    /**
     * Set only while loading saved data. The next server tick then discards the entity.
     */
    private boolean legacyDefeated;
    public SectCombat combat() { return combat; }
    public void endConversation() { dialoguePlayer = null; dialogueUntil = 0; }
    public boolean canConverseWith(Player player) {
        // A creative player can talk even to an opposing NPC. No one can while the NPC has a
        // target, is dead or is flagged defeated.
        return isAlive() && !legacyDefeated && getTarget() == null && (!combat.opposing(player) || player.isCreative());
    }
    /**
     * The numbering matters: setRole clamps into the OUTER..VENERABLE range, and refreshName shows
     * titles only for roles above OUTER.
     */
    public static final int OUTER = 0, INSTRUCTOR = 1, ALCHEMIST = 2, LEADER = 3, INNER = 4, ELDER = 5, VENERABLE = 6;
    private boolean rankAssigned;
    private UUID dialoguePlayer;
    private long dialogueUntil;
    private BlockPos trainingCenter;
    /**
     * Maps a resident slot to a role; for example, slot 5 gives ELDER and slot 2 falls to OUTER.
     * Slot 0 maps to LEADER, but setRole turns that into OUTER unless the NPC is a master.
     */
    public static int residentRole(int residentIndex) {
        return switch (residentIndex) {
            case 0 -> LEADER; case 3 -> INSTRUCTOR; case 6 -> ALCHEMIST; case 7 -> VENERABLE; case 5, 9 -> ELDER; case 4, 8 -> INNER; default -> OUTER;
        };
    }
    public void assignResidentRole(int residentIndex) { setRole(residentRole(residentIndex)); rankAssigned = true; }
    /**
     * The conversation lasts 2,400 game ticks from now, which is two minutes at 20 ticks per
     * second. Navigation stops at once, so the NPC halts before the goal takes over.
     */
    public void converseWith(ServerPlayer player) { if (!canConverseWith(player)) return; dialoguePlayer = player.getUUID(); dialogueUntil = level().getGameTime() + 2_400; getNavigation().stop(); }
    public boolean isConversing() {
        Player player = dialoguePlayer == null ? null : level().getPlayerByUUID(dialoguePlayer);
        // A squared distance of 64 is an 8-block reach. Every condition is checked on each call,
        // so the conversation ends as soon as any of them fails.
        return player != null && canConverseWith(player) && player.isAlive() && !player.isSpectator() && distanceToSqr(player) <= 64
                && level().getGameTime() < dialogueUntil;
    }
    public BlockPos trainingCenter() { return trainingCenter; }
    public void assignCourt(BlockPos center) { trainingCenter = center.immutable(); }
    /**
     * Instructors are tied to a 3-block radius around their court.
     */
    public void setTrainingCenter(BlockPos center) { assignCourt(center); setRole(INSTRUCTOR); restrictTo(center, 3); }

    private static final EntityDataAccessor<Boolean> DEMONIC = SynchedEntityData.defineId(SectCultivator.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MASTER = SynchedEntityData.defineId(SectCultivator.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> ROLE = SynchedEntityData.defineId(SectCultivator.class, EntityDataSerializers.INT);

    public SectCultivator(EntityType<? extends SectCultivator> type, Level level) {
        super(type, level);
        setPersistenceRequired();
    }

    /**
     * These are only starting values: on the server, refreshCombatStats replaces health, armor,
     * toughness and melee damage with the rank's figures.
     */
    public static AttributeSupplier.Builder attributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 320.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.ARMOR_TOUGHNESS, 0)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DEMONIC, false);
        builder.define(MASTER, false);
        builder.define(ROLE, OUTER);
        builder.define(CAST_ART, -1);
        builder.define(CAST_START, 0L);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Has no tick body. It only claims MOVE and LOOK while a target exists, which keeps the
        // lower-priority goals that use those flags from starting.
        goalSelector.addGoal(1, new Goal() {{ setFlags(java.util.EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
            @Override public boolean canUse() { return getTarget() != null; }});
        goalSelector.addGoal(2, new Goal() {
            { setFlags(java.util.EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
            @Override public boolean canUse() { return isConversing(); }
            @Override public void tick() {
                // Stops navigation on every tick, so nothing can move the NPC while it is talking.
                getNavigation().stop();
                Player p = level().getPlayerByUUID(dialoguePlayer);
                if (p != null)
                    getLookControl().setLookAt(p, 30, 30);
            }
        });
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 0.6));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Masters never wander; other NPCs stroll only within the goal's normal rules.
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.45) {
            @Override public boolean canUse() {
                return !isMaster() && super.canUse();
            }
        });
    }

    public boolean isMaster() { return entityData.get(MASTER); }
    /**
     * A master always reports LEADER, whatever the stored ROLE holds.
     */
    public int role() { return isMaster() ? LEADER : entityData.get(ROLE); }
    public void setRole(int role) {
        // A non-master asking for LEADER is stored as OUTER. Other values are clamped, so 9
        // becomes VENERABLE and -2 becomes OUTER.
        entityData.set(ROLE, role == LEADER && !isMaster() ? OUTER : Math.clamp(role, OUTER, VENERABLE));
        refreshCombatStats();
        refreshName();
    }
    private void refreshCombatStats() {
        // Attributes and health are set only on the server.
        if (level().isClientSide()) return;
        // Keeps the same share of health. At 160 of 320 the ratio is 0.5, so a new maximum of 400
        // gives 200. A zero maximum counts as full health.
        float ratio = getMaxHealth() > 0 ? getHealth() / getMaxHealth() : 1;
        SectCombat.Rank rank = SectCombat.rank(role());
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(rank.health);
        getAttribute(Attributes.ARMOR).setBaseValue(rank.armor);
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(rank.toughness);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(rank.melee);
        setHealth(Math.max(0, getMaxHealth() * ratio));
        combat.reset();
    }
    private void refreshName() {
        String role = switch (role()) {
            case INSTRUCTOR -> "Sparring Instructor"; case ALCHEMIST -> "Sect Alchemist"; case LEADER -> "Sect Leader"; case INNER -> "Inner Sect Disciple"; case ELDER -> "Sect Elder"; case VENERABLE -> "Sect Venerable"; default -> "Outer Sect Disciple";
        };
        setCustomName(Component.literal((path() == CultivationPath.DEMONIC ? "Crimson Eclipse " : "Azure Cloud ") + role));
        // Ordinary outer disciples keep their name hidden.
        setCustomNameVisible(isMaster() || role() > OUTER);
    }
    public CultivationPath path() { return entityData.get(DEMONIC) ? CultivationPath.DEMONIC : CultivationPath.ORTHODOX; }
    /**
     * Sets a home radius of 3 for masters and 9 for others around the current block. Saved-data
     * loading calls this first and may then replace that home.
     */
    public void configure(boolean demonic, boolean master) { entityData.set(DEMONIC, demonic); entityData.set(MASTER, master); refreshCombatStats(); refreshName(); restrictTo(blockPosition(), master ? 3 : 9); }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only main-hand use counts, so one click does not act twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) SectNpcService.open(serverPlayer, this, 0, "");
        // Only the server opens the dialogue screen. Both sides report the interaction as handled.
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override public VillagerData getVillagerData() {
        // Built fresh from the path and master flag on each call, so stored villager data never
        // changes it.
        return new VillagerData(path() == CultivationPath.DEMONIC ? VillagerType.SAVANNA : VillagerType.SNOW, isMaster() ? VillagerProfession.CLERIC : VillagerProfession.NONE, isMaster() ? 5 : 1);
    }
    /**
     * Left empty: villager data is always derived and cannot be set from outside.
     */
    @Override public void setVillagerData(VillagerData data) { }
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public boolean canChangeDimensions(Level level, Level destination) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public void tick() {
        // A defeated entity loaded from save is removed before it runs any normal tick logic.
        if (!level().isClientSide() && legacyDefeated) { endConversation(); combat.reset(); discard(); return; }
        super.tick();
        if (!isAlive()) return;
        if (!level().isClientSide()) {
            combat.tick();
            // Out of combat it heals once a second by 1% of maximum health, at least 1. With 320
            // maximum that is 3.2 a second.
            if (getTarget() == null && tickCount % 20 == 0) heal(Math.max(1, getMaxHealth() * 0.01f));
        }
        // Adding the entity id spreads the 200-tick checks, so nearby NPCs do not all scan on the
        // same tick.
        if (!level().isClientSide() && !rankAssigned && (tickCount + getId()) % 200 == 0) upgradeResidentRank();
    }
    @Override public boolean hurt(DamageSource source, float amount) {
        // The generic kill type skips every condition below.
        if (source.is(DamageTypes.GENERIC_KILL)) return super.hurt(source, amount);
        // Refuses damage on the client, when defeated or dead, when the attacker is not a server
        // player, or when combat does not count that player as hostile.
        if (level().isClientSide() || legacyDefeated || !isAlive() || !(source.getEntity() instanceof ServerPlayer player) || !combat.hostile(player)) return false;
        return super.hurt(source, amount);
    }
    /**
     * Clears the conversation and combat state before the normal death handling.
     */
    @Override public void die(DamageSource source) { endConversation(); combat.reset(); super.die(source); }
    /** Derives an outer disciple's rank from its home position relative to a known training court. */
    public void upgradeResidentRank() {
        // Masters and NPCs that already hold a rank stop here and are never checked again.
        if (isMaster() || role() != OUTER) { rankAssigned = true; return; }
        // Keeps its own court first, then courts of same-path NPCs within 176 blocks, each only
        // once.
        java.util.LinkedHashSet<BlockPos> courts = new java.util.LinkedHashSet<>();
        if (trainingCenter != null) courts.add(trainingCenter);
        for (SectCultivator other : level().getEntitiesOfClass(SectCultivator.class,
                getBoundingBox().inflate(176), n -> n.path() == path() && n.trainingCenter() != null))
            courts.add(other.trainingCenter());
        // Uses the restriction center when one is set, so the saved home decides the rank rather
        // than where the NPC has wandered.
        BlockPos home = hasRestriction() ? getRestrictCenter() : blockPosition();
        for (BlockPos court : courts) {
            // The first court whose offset matches a slot decides both the court and the role. If
            // none match, rankAssigned stays false and the check repeats later.
            int index = residentIndex(home.subtract(court));
            if (index >= 0) { assignCourt(court); assignResidentRole(index); return; }
        }
    }
    private int residentIndex(BlockPos offset) {
        // Picks the two layout lists for this path.
        List<List<BlockPos>> lists = path() == CultivationPath.DEMONIC
                ? List.of(DemonicSectLayout.RESIDENTS, DemonicAcademyLayout.RESIDENTS)
                : List.of(OrthodoxSectLayout.RESIDENTS, OrthodoxAcademyLayout.RESIDENTS);
        // Each center pairs with the list at the same position. A slot matches when its position
        // minus that center equals the offset.
        List<BlockPos> centers = path() == CultivationPath.DEMONIC
                ? List.of(new BlockPos(48, 1, 42), new BlockPos(59, 3, 49))
                : List.of(new BlockPos(56, 1, 62), new BlockPos(64, 2, 43));
        // Starts at 1, so slot 0 is never returned. Example: a slot at (52, 1, 45) against center
        // (48, 1, 42) matches an offset of (4, 0, 3).
        for (int layout = 0; layout < lists.size(); layout++)
            for (int i = 1; i < lists.get(layout).size(); i++) if (lists.get(layout).get(i).subtract(centers.get(layout)).equals(offset)) return i;
        return -1;
    }
    @Override protected net.minecraft.sounds.SoundEvent getAmbientSound() { return net.minecraft.sounds.SoundEvents.VILLAGER_AMBIENT; }
    @Override protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) { return net.minecraft.sounds.SoundEvents.VILLAGER_HURT; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("DemonicSect", path() == CultivationPath.DEMONIC);
        tag.putBoolean("SectMaster", isMaster());
        // Saves the radius as a whole number, dropping any fractional part.
        if (hasRestriction()) { tag.putLong("AcademyHome", getRestrictCenter().asLong()); tag.putInt("AcademyRadius", (int) getRestrictRadius()); }
        if (trainingCenter != null) tag.putLong("SectTrainingCenter", trainingCenter.asLong());
        // Saves role(), so a master is stored as LEADER.
        tag.putInt("SectRole", role()); tag.putBoolean("SectRanksAssigned", rankAssigned);
        if (legacyDefeated) tag.putBoolean("SectLegacyDefeated", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A saved entity counts as defeated if it has no health, carries a positive
        // SectRecoveringUntil, or has the defeated flag.
        legacyDefeated = getHealth() <= 0 || tag.getLong("SectRecoveringUntil") > 0 || tag.getBoolean("SectLegacyDefeated");
        // Runs first, because it recomputes stats and name and sets a default home that the next
        // lines may replace.
        configure(tag.getBoolean("DemonicSect"), tag.getBoolean("SectMaster"));
        if (tag.contains("AcademyHome")) restrictTo(BlockPos.of(tag.getLong("AcademyHome")), tag.contains("AcademyRadius") ? tag.getInt("AcademyRadius") : (isMaster() ? 3 : 9));
        if (tag.contains("SectTrainingCenter")) assignCourt(BlockPos.of(tag.getLong("SectTrainingCenter")));
        // Without a saved role, an NPC with a court becomes INSTRUCTOR and any other becomes
        // OUTER.
        setRole(tag.contains("SectRole") ? tag.getInt("SectRole") : (trainingCenter != null ? INSTRUCTOR : OUTER));
        // Read after setRole, so the saved flag decides whether the rank scan runs again.
        rankAssigned = tag.getBoolean("SectRanksAssigned");
        // Clears any invulnerable flag restored from the save, so the hurt rules above decide
        // damage.
        setInvulnerable(false);
        setPersistenceRequired();
    }
}
