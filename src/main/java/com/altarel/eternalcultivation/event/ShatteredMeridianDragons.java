/*
 * Makes the target dimension a dragon-only spawning ground and makes dragons there much stronger.
 * Every 100 server ticks the tick handler may spawn one dragon from the three listed registry ids
 * near a random non-spectator player, up to six loaded dragons. The position-check handler rejects
 * non-dragons for the blocked spawn types. When a dragon enters the dimension it gets ten times
 * its base maximum health, and it loses that boost when it joins any other level. Damage caused by
 * a dragon in the dimension is multiplied by ten. The only mutable state is the static
 * loggedActive flag.
 */
package com.altarel.eternalcultivation.event;

import com.altarel.eternalcultivation.EternalCultivation;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ShatteredMeridianDragons {
	/**
	 * These registry ids are what isDragon matches against, and trySpawnDragon picks among them
	 * uniformly.
	 */
	private static final List<ResourceLocation> DRAGON_TYPES = List.of(
		ResourceLocation.fromNamespaceAndPath("iceandfire", "fire_dragon"),
		ResourceLocation.fromNamespaceAndPath("iceandfire", "ice_dragon"),
		ResourceLocation.fromNamespaceAndPath("iceandfire", "lightning_dragon")
	);
	/**
	 * Only these spawn types are vetoed for non-dragons; others such as spawner, command or
	 * spawn-egg spawns still pass.
	 */
	private static final Set<MobSpawnType> BLOCKED_NATURAL_SPAWN_TYPES = Set.of(
		MobSpawnType.NATURAL,
		MobSpawnType.CHUNK_GENERATION,
		MobSpawnType.PATROL,
		MobSpawnType.REINFORCEMENT
	);
	/**
	 * A fixed id lets onEntityJoin replace or remove the same modifier instead of stacking new
	 * ones.
	 */
	private static final ResourceLocation HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "shattered_meridian_dragon_health");
	private static final int SPAWN_INTERVAL_TICKS = 100;
	private static final int MAX_LOADED_DRAGONS = 6;
	/**
	 * Together with EXTRA_SPAWN_DISTANCE this gives a horizontal distance from 72 to 120 blocks
	 * inclusive.
	 */
	private static final int MINIMUM_SPAWN_DISTANCE = 72;
	private static final int EXTRA_SPAWN_DISTANCE = 48;
	/**
	 * The tick handler returns when nextFloat() exceeds this, so an attempt happens on about 55%
	 * of due intervals.
	 */
	private static final float SPAWN_ATTEMPT_CHANCE = 0.55F;
	/**
	 * Set after the first successful spawn so the activation message is logged once for the life
	 * of the process.
	 */
	private static boolean loggedActive;

	private ShatteredMeridianDragons() {
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (event.getServer().getTickCount() % SPAWN_INTERVAL_TICKS != 0) {
			return;
		}
		ServerLevel level = event.getServer().getLevel(ModDimensions.SHATTERED_MERIDIAN);
		if (level == null) {
			return;
		}
		// Spectators never anchor a spawn; if only spectators are present, nothing happens.
		List<ServerPlayer> players = level.players().stream().filter(candidate -> !candidate.isSpectator()).toList();
		if (players.isEmpty()) {
			return;
		}
		// The count stops at the cap, so a full dimension costs at most a scan up to the sixth
		// dragon.
		int dragonCount = countLoadedDragons(level);
		if (dragonCount >= MAX_LOADED_DRAGONS || level.random.nextFloat() > SPAWN_ATTEMPT_CHANCE) {
			return;
		}
		ServerPlayer player = players.get(level.random.nextInt(players.size()));
		if (trySpawnDragon(level, player) && !loggedActive) {
			loggedActive = true;
			EternalCultivation.LOGGER.info("Shattered Meridian dragon-only spawning is active (maximum {} loaded dragons)", MAX_LOADED_DRAGONS);
		}
	}

	@SubscribeEvent
	public static void onSpawnPositionCheck(MobSpawnEvent.PositionCheck event) {
		if (!isShatteredMeridian(event.getEntity().level())) {
			return;
		}
		// Dragons pass even for blocked types, and for every other case the event result is left
		// untouched.
		if (BLOCKED_NATURAL_SPAWN_TYPES.contains(event.getSpawnType()) && !isDragon(event.getEntity())) {
			event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
		}
	}

	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		// Runs only server side, and only for mobs that isDragon accepts, so other entities keep
		// their health unchanged.
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob) || !isDragon(mob)) {
			return;
		}
		boolean boosted = isShatteredMeridian(event.getLevel());
		float oldMaximum = mob.getMaxHealth();
		// The health fraction is kept across the max-health change, and a non-positive maximum
		// counts as full health. Example: base 200 and health 100 give 0.5; the boost gives a
		// maximum of 200 + 9 × 200 = 2000, so health becomes 1000.
		float healthFraction = oldMaximum <= 0.0F ? 1.0F : mob.getHealth() / oldMaximum;
		AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
		if (health != null) {
			if (boosted) {
				// The modifier is saved with the dragon so stored health is not capped on load.
				// Replacing by id keeps repeated joins from stacking.
				health.addOrReplacePermanentModifier(new AttributeModifier(
					HEALTH_MODIFIER_ID,
					9.0D,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE
				));
			} else {
				// Leaving the dimension drops the boost, and the same fraction rule shrinks
				// current health to match.
				health.removeModifier(HEALTH_MODIFIER_ID);
			}
		}
		// Clamps the result to between 0 and the new maximum.
		mob.setHealth(Math.min(mob.getMaxHealth(), Math.max(0.0F, healthFraction * mob.getMaxHealth())));
	}

	@SubscribeEvent
	public static void onDragonDamage(LivingDamageEvent.Pre event) {
		Entity attacker = event.getSource().getEntity();
		// The responsible entity is the one checked, and the dimension test uses that entity's
		// level.
		if (attacker == null || !isDragon(attacker) || !isShatteredMeridian(attacker.level())) {
			return;
		}
		// Scales whatever damage is current at this point, for example 4 becomes 40.
		event.setNewDamage(event.getNewDamage() * 10.0F);
	}

	private static int countLoadedDragons(ServerLevel level) {
		int count = 0;
		for (Entity entity : level.getAllEntities()) {
			if (isDragon(entity) && ++count >= MAX_LOADED_DRAGONS) {
				return count;
			}
		}
		return count;
	}

	private static boolean trySpawnDragon(ServerLevel level, ServerPlayer player) {
		// Up to ten positions are tried. A bad position moves on to the next try, but a missing or
		// non-Mob entity type ends the whole attempt with false.
		for (int attempt = 0; attempt < 10; ++attempt) {
			double angle = level.random.nextDouble() * Math.PI * 2.0D;
			int distance = MINIMUM_SPAWN_DISTANCE + level.random.nextInt(EXTRA_SPAWN_DISTANCE + 1);
			int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
			int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
			// The heightmap gives the first block above the top motion-blocking non-leaf block, so
			// surface.below() is the ground itself.
			BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
			BlockPos spawnPos = surface.above(3);
			// Rejects positions outside the world border, columns with no solid top block, and
			// positions where that top block holds fluid.
			if (!level.getWorldBorder().isWithinBounds(spawnPos)
				|| level.getBlockState(surface.below()).isAir()
				|| !level.getFluidState(surface.below()).isEmpty()) {
				continue;
			}

			ResourceLocation dragonId = DRAGON_TYPES.get(level.random.nextInt(DRAGON_TYPES.size()));
			EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(dragonId).orElse(null);
			if (type == null) {
				return false;
			}
			Entity created = type.create(level);
			if (!(created instanceof Mob dragon)) {
				return false;
			}
			// The mob is centred on the block with a random yaw.
			dragon.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
			dragon.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.NATURAL, null);
			// Age is drawn from 75 to 125 days inclusive.
			makeAdultDragon(dragon, 75 + level.random.nextInt(51));
			// Size is refreshed after aging so the collision check uses the grown bounding box.
			dragon.refreshDimensions();
			// A dragon that overlaps terrain is discarded before it is added, and another position
			// is tried.
			if (!level.noCollision(dragon)) {
				dragon.discard();
				continue;
			}
			dragon.addTag("eternal_cultivation_shattered_meridian_dragon");
			// Adding the entity fires the join event, which is where onEntityJoin applies the
			// health boost.
			return level.addFreshEntity(dragon);
		}
		return false;
	}

	private static void makeAdultDragon(Mob dragon, int ageInDays) {
		try {
			// getMethod looks up a public setAgeInDays(int) on the runtime class, including
			// inherited ones. Types without it are logged at debug level and keep their default
			// age.
			Method setAge = dragon.getClass().getMethod("setAgeInDays", int.class);
			setAge.invoke(dragon, ageInDays);
		} catch (ReflectiveOperationException exception) {
			EternalCultivation.LOGGER.debug("Could not set adult age for {}", BuiltInRegistries.ENTITY_TYPE.getKey(dragon.getType()), exception);
		}
	}

	private static boolean isDragon(Entity entity) {
		return DRAGON_TYPES.contains(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
	}

	private static boolean isShatteredMeridian(Level level) {
		return level.dimension().equals(ModDimensions.SHATTERED_MERIDIAN);
	}

	private static boolean isShatteredMeridian(LevelAccessor level) {
		// Accessors that are not a Level are never treated as the dimension.
		return level instanceof Level concrete && isShatteredMeridian(concrete);
	}
}
