/*
 * Places one boss mob as a guardian at the centre of each enabled Lost Cities sphere in the
 * lostcity dimension, and keeps that guardian active. Two event handlers feed one routine. A load
 * of the chunk holding a sphere centre queues a server task, and a scan every 20 ticks checks
 * players near a sphere. Both claim a key in PENDING_SPHERES before calling spawnGuardianIfNeeded,
 * which either adopts an existing tagged guardian or spawns a new boss chosen from the sphere's
 * coordinates. Sphere data is read by reflection on the Lost Cities API, looked up once and cached
 * in static fields, and boss internals are set through reflected fields and methods.
 */
package com.altarel.eternalcultivation.event;

import com.altarel.eternalcultivation.EternalCultivation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class LostCitiesSphereGuardians {
    private static final ResourceLocation LOST_CITIES_DIMENSION = ResourceLocation.fromNamespaceAndPath("lostcities", "lostcity");
    /**
     * Tag put on a Marker entity at the spawn spot, a second in-world record that this sphere
     * already received its guardian.
     */
    private static final String SPAWNED_MARKER_TAG = "eternal_cultivation_lost_sphere_guardian_spawned";
    /**
     * Every guardian mob carries this tag; findExistingGuardians finds guardians by this tag
     * alone.
     */
    static final String GUARDIAN_TAG = "eternal_cultivation_lost_sphere_guardian";
    private static final String ACTIVATED_TAG = "eternal_cultivation_lost_sphere_guardian_activated";
    /**
     * Added only when the knight's whole activation sequence ran without a reflection error, so a
     * knight missing it is activated again on the next pass.
     */
    private static final String KNIGHT_READY_TAG = "eternal_cultivation_lost_sphere_knight_ready_v2";
    private static final ResourceLocation YETI = ResourceLocation.fromNamespaceAndPath("block_factorys_bosses", "yeti");
    private static final ResourceLocation UNDERWORLD_KNIGHT =
        ResourceLocation.fromNamespaceAndPath("block_factorys_bosses", "underworld_knight");
    private static final int PLAYER_SCAN_INTERVAL_TICKS = 20;
    /**
     * The order matters: spawnGuardianIfNeeded picks an entry by index from the sphere centre, so
     * reordering or resizing the list changes which boss a not-yet-guarded sphere gets.
     */
    private static final List<ResourceLocation> BOSS_TYPES = List.of(
        ResourceLocation.fromNamespaceAndPath("block_factorys_bosses", "infernal_dragon"),
        ResourceLocation.fromNamespaceAndPath("block_factorys_bosses", "yeti"),
        ResourceLocation.fromNamespaceAndPath("block_factorys_bosses", "sandworm"),
        ResourceLocation.fromNamespaceAndPath("block_factorys_bosses", "underworld_knight"),
        ResourceLocation.fromNamespaceAndPath("block_factorys_bosses", "kraken")
    );
    /**
     * Keys have the form "dimension:centreX:centreZ". A key stays here while its sphere is queued
     * or being handled, so the chunk-load task and the player scan don't overlap on one sphere.
     */
    private static final Set<String> PENDING_SPHERES = ConcurrentHashMap.newKeySet();

    /**
     * The flag is set before the lookups are tried, and reflectionUnavailable records a failure,
     * so the Lost Cities classes are looked up at most once per run.
     */
    private static boolean reflectionInitialized;
    private static boolean reflectionUnavailable;
    private static Object lostCitiesApi;
    private static Method getLostInfo;
    private static Method getSphere;
    private static Method sphereIsEnabled;
    private static Method sphereGetCenterPos;
    private static Method sphereGetRadius;

    private static boolean loggedActive;

    private LostCitiesSphereGuardians() {
    }

    @SubscribeEvent
    public static void onChunkLoad(final ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
            || !level.dimension().location().equals(LOST_CITIES_DIMENSION)) {
            return;
        }
        final int chunkX = event.getChunk().getPos().x;
        final int chunkZ = event.getChunk().getPos().z;
        // Asks for the sphere covering the middle block of the chunk; chunk (3, -2) is probed at
        // block (56, -24).
        final SphereInfo sphere = findSphere(level, (chunkX << 4) + 8, (chunkZ << 4) + 8);
        // Only the chunk that holds the sphere centre continues, so the other chunks a sphere
        // spans don't each queue work. A centre at X 60 gives 60 >> 4 = 3, matching chunk X 3.
        if (sphere == null
            || sphere.center().getX() >> 4 != chunkX
            || sphere.center().getZ() >> 4 != chunkZ) {
            return;
        }

        final String pendingKey = level.dimension().location()
            + ":" + sphere.center().getX()
            + ":" + sphere.center().getZ();
        // add returns false when the key is already present, meaning this sphere is already queued
        // or being handled.
        if (!PENDING_SPHERES.add(pendingKey)) {
            return;
        }
        // The spawn is deferred to a server task instead of running inside the chunk-load event.
        // The finally block releases the key even if spawning throws.
        level.getServer().tell(new TickTask(level.getServer().getTickCount(), () -> {
            try {
                spawnGuardianIfNeeded(level, sphere, null);
            } finally {
                PENDING_SPHERES.remove(pendingKey);
            }
        }));
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        // With an interval of 20, the scan runs on ticks 0, 20, 40 and so on.
        if (event.getServer().getTickCount() % PLAYER_SCAN_INTERVAL_TICKS != 0) {
            return;
        }

        // Only the first level whose dimension id matches is scanned. The method returns early
        // when that level is absent or has no players.
        ServerLevel level = null;
        for (final ServerLevel candidate : event.getServer().getAllLevels()) {
            if (candidate.dimension().location().equals(LOST_CITIES_DIMENSION)) {
                level = candidate;
                break;
            }
        }
        if (level == null || level.players().isEmpty()) {
            return;
        }
        if (!loggedActive) {
            loggedActive = true;
            EternalCultivation.LOGGER.info("Lost Cities biosphere guardian scanning is active");
        }

        for (final ServerPlayer player : level.players()) {
            final SphereInfo sphere = findSphere(
                level, player.getBlockX(), player.getBlockZ());
            if (sphere == null || !isPlayerNearSphere(player, sphere)) {
                continue;
            }
            // Same key format as onChunkLoad, so a sphere already queued from a chunk load is
            // skipped here.
            final String pendingKey = level.dimension().location()
                + ":" + sphere.center().getX()
                + ":" + sphere.center().getZ();
            if (!PENDING_SPHERES.add(pendingKey)) {
                continue;
            }
            try {
                spawnGuardianIfNeeded(level, sphere, player);
            } finally {
                PENDING_SPHERES.remove(pendingKey);
            }
        }
    }

    private static boolean isPlayerNearSphere(final ServerPlayer player, final SphereInfo sphere) {
        // The reach is the sphere radius plus 48 blocks, measured only in X and Z from the centre
        // block's middle. A radius of 30 allows 78 blocks, compared as squares (6084) to avoid a
        // square root.
        final double maximumDistance = sphere.radius() + 48.0;
        final double deltaX = player.getX() - (sphere.center().getX() + 0.5);
        final double deltaZ = player.getZ() - (sphere.center().getZ() + 0.5);
        return deltaX * deltaX + deltaZ * deltaZ <= maximumDistance * maximumDistance;
    }

    private static void spawnGuardianIfNeeded(
        final ServerLevel level, final SphereInfo sphere, final ServerPlayer preferredTarget
    ) {
        final BlockPos center = sphere.center();
        // Requests the centre chunk before the entity searches below, which look around the
        // centre.
        level.getChunk(center.getX() >> 4, center.getZ() >> 4);
        final LostCitiesGuardianData history = LostCitiesGuardianData.get(level);
        final List<Mob> existingGuardians = findExistingGuardians(level, sphere);
        if (!existingGuardians.isEmpty()) {
            // Sorting by UUID keeps the same mob as the survivor on every pass; the rest are
            // discarded further down.
            existingGuardians.sort(Comparator.comparing(Mob::getUUID));
            final Mob guardian = existingGuardians.getFirst();
            final ResourceLocation guardianId = BuiltInRegistries.ENTITY_TYPE.getKey(guardian.getType());
            // The && binds tighter than the inner ||. So after a Yeti recovery nothing is
            // activated; otherwise the guardian is activated when it lacks ACTIVATED_TAG, or when
            // it is a knight without KNIGHT_READY_TAG.
            if (!recoverStuckYeti(level, guardian, guardianId)
                && (!guardian.getTags().contains(ACTIVATED_TAG)
                || UNDERWORLD_KNIGHT.equals(guardianId)
                && !guardian.getTags().contains(KNIGHT_READY_TAG))) {
                activateGuardian(level, guardian, guardianId, preferredTarget);
                guardian.addTag(ACTIVATED_TAG);
            }
            if (UNDERWORLD_KNIGHT.equals(guardianId)) {
                keepKnightDamageable(guardian);
            }
            for (int index = 1; index < existingGuardians.size(); index++) {
                existingGuardians.get(index).discard();
            }
            // The data is saved and logged only when markGuarded returns true, so repeat scans of
            // an adopted guardian don't write storage each time.
            if (history.markGuarded(center)) {
                level.getDataStorage().save();
                EternalCultivation.LOGGER.info(
                    "Adopted existing guardian for Lost Cities sphere at {}, {}; removed {} duplicate(s)",
                    center.getX(), center.getZ(), existingGuardians.size() - 1);
            }
            return;
        }
        // A sphere recorded in the saved history is not given a new boss, even after its guardian
        // is gone.
        if (history.contains(center)) {
            return;
        }

        // Looks for the spawn marker in a 17-by-17 column around the centre. A marker with no
        // history entry is written back into the history instead of causing a respawn.
        final AABB markerSearch = new AABB(
            center.getX() - 8.0, level.getMinBuildHeight(), center.getZ() - 8.0,
            center.getX() + 9.0, level.getMaxBuildHeight(), center.getZ() + 9.0);
        if (!level.getEntitiesOfClass(Marker.class, markerSearch,
            marker -> marker.getTags().contains(SPAWNED_MARKER_TAG)).isEmpty()) {
            if (history.markGuarded(center)) {
                level.getDataStorage().save();
            }
            return;
        }

        final BlockPos spawnPos = findSafeSpawn(level, center, sphere.radius());
        // floorMod keeps the index in 0..4 even for negative coordinates. Centre (100, 50) gives
        // 3150 mod 5 = 0, the first entry. Centre (-10, 3) gives -307, floorMod 3, the fourth
        // entry.
        final ResourceLocation bossId = BOSS_TYPES.get(Math.floorMod(
            31 * center.getX() + center.getZ(), BOSS_TYPES.size()));
        // If the boss's registry id is absent, nothing is spawned and nothing is recorded, so the
        // sphere is tried again on a later pass.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(bossId)) {
            EternalCultivation.LOGGER.warn("Cannot place Lost Cities sphere guardian; missing entity {}", bossId);
            return;
        }

        final EntityType<?> bossType = BuiltInRegistries.ENTITY_TYPE.get(bossId);
        final Entity boss = bossType.create(level);
        if (!(boss instanceof Mob mob)) {
            EternalCultivation.LOGGER.warn("Lost Cities guardian {} is not a mob", bossId);
            return;
        }

        // Position, spawn finalisation, persistence, tags and activation are all applied before
        // addFreshEntity, so the mob enters the world already tagged and targeting.
        mob.moveTo(
            spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
            level.random.nextFloat() * 360.0f, 0.0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.COMMAND, null);
        mob.setPersistenceRequired();
        mob.addTag(GUARDIAN_TAG);
        activateGuardian(level, mob, bossId, preferredTarget);
        mob.addTag(ACTIVATED_TAG);
        // On a failed add, neither the marker nor the history entry is written.
        if (!level.addFreshEntity(mob)) {
            EternalCultivation.LOGGER.warn("Failed to spawn Lost Cities sphere guardian {}", bossId);
            return;
        }

        final Marker marker = EntityType.MARKER.create(level);
        if (marker != null) {
            marker.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            marker.addTag(SPAWNED_MARKER_TAG);
            level.addFreshEntity(marker);
        }

        // Written after the mob and marker are added; from then on the contains check stops
        // further spawns for this centre.
        history.markGuarded(center);
        level.getDataStorage().save();
        EternalCultivation.LOGGER.info("Placed {} as guardian of Lost Cities sphere at {}, {}",
            bossId, center.getX(), center.getZ());
    }

    private static List<Mob> findExistingGuardians(final ServerLevel level, final SphereInfo sphere) {
        // Guardians are searched for in a square extending radius plus 48 blocks from the centre
        // on X and Z, across the full build height, matching the player reach in
        // isPlayerNearSphere.
        final double horizontalRadius = sphere.radius() + 48.0;
        final BlockPos center = sphere.center();
        final AABB searchArea = new AABB(center.getX() - horizontalRadius, level.getMinBuildHeight(),
            center.getZ() - horizontalRadius, center.getX() + horizontalRadius, level.getMaxBuildHeight(),
            center.getZ() + horizontalRadius);
        return level.getEntitiesOfClass(Mob.class, searchArea, mob -> mob.getTags().contains(GUARDIAN_TAG));
    }

    private static void activateGuardian(
        final ServerLevel level, final Mob guardian, final ResourceLocation guardianId,
        final ServerPlayer preferredTarget
    ) {
        guardian.setNoAi(false);
        guardian.setPersistenceRequired();
        guardian.setAggressive(true);

        // A preferred target that is missing, dead or spectating is replaced by the nearest player
        // within 192 blocks of the guardian; if there is none, the target is left unchanged.
        Player target = preferredTarget;
        if (target == null || !target.isAlive() || target.isSpectator()) {
            target = level.getNearestPlayer(guardian, 192.0);
        }
        if (target != null) {
            guardian.setTarget(target);
        }

        // The reflective steps can fail part way through. Steps already done stay applied, and the
        // error is only logged. For the knight, KNIGHT_READY_TAG is then never added, so
        // activation is retried.
        try {
            if (YETI.equals(guardianId)) {
                setSyncedData(guardian, "DATA_IS_ENRAGED", 2);
                invokeBossMethod(guardian, "setState", String.class, "idle");
                invokeBossMethod(guardian, "setBarVisible", boolean.class, true);
                invokeBossMethod(guardian, "setPlayingMusic", boolean.class, true);
            } else if (UNDERWORLD_KNIGHT.equals(guardianId)) {
                setSyncedData(guardian, "DATA_CINEMATIC", false);
                setSyncedData(guardian, "DATA_UNDEAD_CINEMATIC", 0);
                setSyncedData(guardian, "DATA_IMMUNE_STACKS", 0);
                setSyncedData(guardian, "DATA_IMMUNE_MAX", 0);
                setSyncedData(guardian, "DATA_INTRO_ATTACK", 1);
                invokeBossMethod(guardian, "setBossPhase", int.class, 0);
                invokeBossMethod(guardian, "setState", String.class, "idle");
                invokeBossMethod(guardian, "setBarVisible", boolean.class, true);
                invokeBossMethod(guardian, "setPlayingMusic", boolean.class, true);
                guardian.getNavigation().stop();
                guardian.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                guardian.addTag(KNIGHT_READY_TAG);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            EternalCultivation.LOGGER.warn("Could not fully activate Lost Cities guardian {}", guardianId, exception);
        }
    }

    private static void keepKnightDamageable(final Mob guardian) {
        // Does nothing at or below 0.1001 health, and does nothing while the reported state is
        // dead, fake_dead or resurrect. Otherwise both immune counters are reset to zero on every
        // pass over the knight.
        if (guardian.getHealth() <= 0.1001F) {
            return;
        }
        try {
            final String state = getBossStateName(guardian);
            if ("dead".equalsIgnoreCase(state)
                || "fake_dead".equalsIgnoreCase(state)
                || "resurrect".equalsIgnoreCase(state)) {
                return;
            }
            setSyncedData(guardian, "DATA_IMMUNE_STACKS", 0);
            setSyncedData(guardian, "DATA_IMMUNE_MAX", 0);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            EternalCultivation.LOGGER.warn("Could not keep a Lost Cities Knight vulnerable", exception);
        }
    }

    private static boolean recoverStuckYeti(
        final ServerLevel level, final Mob guardian, final ResourceLocation guardianId
    ) {
        // Acts only on a Yeti at or below 0.1001 health whose state name is DEATH; otherwise it
        // returns false and normal activation proceeds.
        if (!YETI.equals(guardianId) || guardian.getHealth() > 0.1001F) {
            return false;
        }
        try {
            if (!"DEATH".equalsIgnoreCase(getBossStateName(guardian))) {
                return false;
            }
            guardian.addTag(ACTIVATED_TAG);
            guardian.setTarget(null);
            guardian.setNoAi(true);
            setSyncedData(guardian, "DATA_IS_ENRAGED", 6);
            invokeBossMethod(guardian, "setBarVisible", boolean.class, false);
            invokeBossMethod(guardian, "setPlayingMusic", boolean.class, false);
            // Kills the Yeti with maximal generic-kill damage, then discards it if it is still not
            // removed. A true result tells the caller to skip activation.
            guardian.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
            if (!guardian.isRemoved()) {
                guardian.discard();
            }
            EternalCultivation.LOGGER.info(
                "Removed a Yeti left behind by the old repeated-activation bug");
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            EternalCultivation.LOGGER.warn("Could not recover a stuck Lost Cities Yeti", exception);
            return false;
        }
    }

    private static String getBossStateName(final Mob guardian) throws ReflectiveOperationException {
        // getMethod only finds public methods. The state's name() is called reflectively, and a
        // null state yields an empty string.
        final Method getState = guardian.getClass().getMethod("getState");
        final Object state = getState.invoke(guardian);
        if (state == null) {
            return "";
        }
        final Method stateName = state.getClass().getMethod("name");
        return String.valueOf(stateName.invoke(state));
    }

    private static void setSyncedData(
        final Mob mob,
        final String fieldName,
        final Object value
    ) throws ReflectiveOperationException {
        // getField reads a public static field, inherited ones included, which holds the
        // EntityDataAccessor. A missing field throws, and each caller catches and logs it.
        final java.lang.reflect.Field field = mob.getClass().getField(fieldName);
        @SuppressWarnings("unchecked")
        final EntityDataAccessor<Object> accessor = (EntityDataAccessor<Object>) field.get(null);
        mob.getEntityData().set(accessor, value);
    }

    private static void invokeBossMethod(
        final Mob mob,
        final String methodName,
        final Class<?> parameterType,
        final Object argument
    ) throws ReflectiveOperationException {
        // The parameter type must match the declared one exactly, for example boolean.class rather
        // than Boolean.class; the argument is unboxed by invoke.
        final Method method = mob.getClass().getMethod(methodName, parameterType);
        method.invoke(mob, argument);
    }

    private static BlockPos findSafeSpawn(
        final ServerLevel level,
        final BlockPos center,
        final float radius
    ) {
        // The vertical search covers half the radius, kept within 12 to 32 blocks: radius 10 gives
        // 12, radius 40 gives 20, radius 100 gives 32. The range is then clamped to the build
        // limits.
        final int verticalSearch = Math.max(12, Math.min(32, (int) radius / 2));
        final int top = Math.min(level.getMaxBuildHeight() - 3, center.getY() + verticalSearch);
        final int bottom = Math.max(level.getMinBuildHeight() + 1, center.getY() - verticalSearch);
        // Scans downward at the centre column and returns the highest spot with two non-colliding
        // blocks over a colliding one.
        for (int y = top; y >= bottom; y--) {
            final BlockPos feet = new BlockPos(center.getX(), y, center.getZ());
            if (level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                && !level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty()) {
                return feet;
            }
        }
        // If no such spot exists, the fallback is one block above the centre, clamped inside the
        // build height.
        return new BlockPos(center.getX(),
            Math.clamp(center.getY() + 1, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2),
            center.getZ());
    }

    /**
     * Returns null when reflection is unavailable, when the level has no Lost Cities info, or when
     * no enabled sphere covers the block. A failed call is logged and also returns null.
     */
    private static SphereInfo findSphere(final ServerLevel level, final int blockX, final int blockZ) {
        if (!initializeReflection()) {
            return null;
        }
        try {
            final Object lostInfo = getLostInfo.invoke(lostCitiesApi, level);
            if (lostInfo == null) {
                return null;
            }
            final Object sphere = getSphere.invoke(lostInfo, blockX, blockZ);
            if (sphere == null || !((Boolean) sphereIsEnabled.invoke(sphere))) {
                return null;
            }
            return new SphereInfo(
                (BlockPos) sphereGetCenterPos.invoke(sphere),
                ((Number) sphereGetRadius.invoke(sphere)).floatValue());
        } catch (ReflectiveOperationException | RuntimeException exception) {
            EternalCultivation.LOGGER.warn("Failed to inspect a Lost Cities sphere", exception);
            return null;
        }
    }

    /**
     * Synchronized so concurrent first calls don't run the lookups twice. A failure is remembered,
     * leaving guardians disabled for the rest of the run.
     */
    private static synchronized boolean initializeReflection() {
        if (reflectionInitialized) {
            return !reflectionUnavailable;
        }
        reflectionInitialized = true;
        try {
            final Class<?> lostCitiesClass = Class.forName("mcjty.lostcities.LostCities");
            final Class<?> lostCitiesApiClass = Class.forName("mcjty.lostcities.api.ILostCities");
            final Class<?> lostCityInformationClass = Class.forName("mcjty.lostcities.api.ILostCityInformation");
            final Class<?> lostSphereClass = Class.forName("mcjty.lostcities.api.ILostSphere");
            final java.lang.reflect.Field apiField = lostCitiesClass.getField("lostCitiesImp");
            lostCitiesApi = apiField.get(null);
            getLostInfo = lostCitiesApiClass.getMethod("getLostInfo", Level.class);
            getSphere = lostCityInformationClass.getMethod("getSphere", int.class, int.class);
            sphereIsEnabled = lostSphereClass.getMethod("isEnabled");
            sphereGetCenterPos = lostSphereClass.getMethod("getCenterPos");
            sphereGetRadius = lostSphereClass.getMethod("getRadius");
            return true;
        } catch (ReflectiveOperationException exception) {
            reflectionUnavailable = true;
            EternalCultivation.LOGGER.warn("Lost Cities API is unavailable; sphere guardians are disabled", exception);
            return false;
        }
    }

    /**
     * The sphere's centre block and its radius in blocks, copied out of the reflected Lost Cities
     * sphere object.
     */
    private record SphereInfo(BlockPos center, float radius) {
    }
}
