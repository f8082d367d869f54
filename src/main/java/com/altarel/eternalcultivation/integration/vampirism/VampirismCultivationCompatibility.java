package com.altarel.eternalcultivation.integration.vampirism;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.SurvivalTechniqueEffects;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Event hooks that let cultivation techniques cancel Vampirism sun damage and fire damage, and reduce
 * Vampirism blood costs.
 */
public final class VampirismCultivationCompatibility {
	/**
	 * Vampirism's sun damage type, referenced by key so nothing here depends on Vampirism classes.
	 */
	private static final ResourceKey<DamageType> VAMPIRISM_SUN_DAMAGE = ResourceKey.create(
			Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("vampirism", "sun_damage"));
	/**
	 * Holds each player's leftover hundredths of a blood point, always between 1 and 99. An entry
	 * is removed as soon as the leftover is zero.
	 */
	private static final Map<UUID, Integer> BLOOD_COST_REMAINDERS = new ConcurrentHashMap<>();

	private VampirismCultivationCompatibility() {
	}

	/**
	 * Highest priority cancels the damage before lower-priority listeners see it.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof Player player)) {
			return;
		}
		// The sun check returns early, so a sun hit is never also tested against the fire rule.
		if (hasTechnique(player, TechniqueDefinition.ECLIPSE_WALKING_SCRIPTURE)
				&& event.getSource().typeHolder().is(VAMPIRISM_SUN_DAMAGE)) {
			event.setCanceled(true);
			return;
		}
		if (hasTechnique(player, TechniqueDefinition.CRIMSON_FLAME_QUENCHING_BODY)
				&& event.getSource().is(DamageTypeTags.IS_FIRE)) {
			// Clears the burning state as well as the hit, so the fire does not keep ticking after
			// this cancelled hit.
			player.clearFire();
			event.setCanceled(true);
		}
	}

	/**
	 * Runs every tick because fire ticks can be set without any damage event.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onPlayerTick(PlayerTickEvent.Pre event) {
		Player player = event.getEntity();
		if (hasTechnique(player, TechniqueDefinition.CRIMSON_FLAME_QUENCHING_BODY)
				&& player.getRemainingFireTicks() > 0) {
			player.clearFire();
		}
	}

	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		BLOOD_COST_REMAINDERS.remove(event.getEntity().getUUID());
	}

	public static boolean hasTechnique(Player player, TechniqueDefinition technique) {
		// The same rule as the survival techniques: the client reads the synced state and knows
		// only its own player's techniques, and the server reads the player's attachment.
		return SurvivalTechniqueEffects.hasTechnique(player, technique);
	}

	/**
	 * Reduces a Vampirism blood cost by the player's blood usage reduction percent. Fractional cost is carried
	 * in a per-player remainder that is kept in memory only and cleared on logout.
	 */
	public static int reduceBloodCost(Player player, int originalCost) {
		// A zero or negative cost returns 0 and leaves the carried fraction unchanged.
		if (originalCost <= 0) {
			return Math.max(0, originalCost);
		}
		CultivationData data = player.getData(ModAttachments.CULTIVATION);
		int reductionPercent = data.vampirismBloodUsageReductionPercent();
		if (reductionPercent <= 0) {
			// With no reduction, the stale carry is dropped so it cannot lower a later reduced
			// cost.
			BLOOD_COST_REMAINDERS.remove(player.getUUID());
			return originalCost;
		}
		int paidPercent = 100 - reductionPercent;
		UUID playerId = player.getUUID();
		// multiplyExact throws ArithmeticException if cost times percent overflows. For example,
		// cost 3 at 50 percent gives 150 plus a carry of 0, so 1 is paid and 50 is carried.
		int numerator = Math.multiplyExact(originalCost, paidPercent)
				+ BLOOD_COST_REMAINDERS.getOrDefault(playerId, 0);
		int reducedCost = numerator / 100;
		int remainder = numerator % 100;
		if (remainder == 0) {
			BLOOD_COST_REMAINDERS.remove(playerId);
		} else {
			BLOOD_COST_REMAINDERS.put(playerId, remainder);
		}
		return reducedCost;
	}

	static void clearBloodCostRemainderForTests(Player player) {
		BLOOD_COST_REMAINDERS.remove(player.getUUID());
	}
}
