/*
 * Game tests that give a mock survival player one cultivation technique and check its effect. The
 * fire test always runs: fire damage must leave health unchanged, and a direct call to the tick
 * handler must put out burning. The two Vampirism tests pass at once when that mod is absent.
 * Otherwise they reach Vampirism's player object and its fields and methods by reflection, then
 * check that sun exposure is reset and that blood costs are halved with a fractional carry.
 */
package com.altarel.eternalcultivation.integration.vampirism;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("eternal_cultivation")
@PrefixGameTestTemplate(false)
public final class VampirismCompatibilityGameTests {
	private VampirismCompatibilityGameTests() {
	}

	@GameTest(template = "vampirism_compatibility_empty")
	public static void fireImmunityCancelsDamageAndBurning(GameTestHelper helper) {
		// Each test builds its own mock player, so technique data set here cannot leak into
		// another test.
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.setData(ModAttachments.CULTIVATION,
				CultivationData.initial().learnTechnique(TechniqueDefinition.CRIMSON_FLAME_QUENCHING_BODY));
		float healthBefore = player.getHealth();
		// Health is captured first, so any fire damage that got through the cancelling damage hook
		// would show as a drop.
		player.hurt(helper.getLevel().damageSources().inFire(), 6.0F);
		helper.assertValueEqual(player.getHealth(), healthBefore,
				"Fire immunity must cancel damage before health changes");
		player.igniteForTicks(100);
		// The tick handler is called directly with a Pre event, so burning is cleared within the
		// test rather than on a later server tick.
		VampirismCultivationCompatibility.onPlayerTick(new PlayerTickEvent.Pre(player));
		helper.assertValueEqual(player.getRemainingFireTicks(), 0,
				"Fire immunity must clear the burning state");
		helper.succeed();
	}

	@GameTest(template = "vampirism_compatibility_empty")
	public static void vampirismSunRoutineIsFullyCancelled(GameTestHelper helper) {
		// Without Vampirism, its classes cannot be loaded by reflection, so the test passes
		// instead of failing.
		if (!ModList.get().isLoaded("vampirism")) {
			helper.succeed();
			return;
		}
		try {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			player.setData(ModAttachments.CULTIVATION,
					CultivationData.initial().learnTechnique(TechniqueDefinition.ECLIPSE_WALKING_SCRIPTURE));
			Object vampirePlayer = vampirePlayer(player);
			Field ticksInSun = vampirePlayer.getClass().getDeclaredField("ticksInSun");
			ticksInSun.setAccessible(true);
			// The sun exposure counter starts nonzero, so a reading of zero proves that the sun
			// routine reset it.
			ticksInSun.setInt(vampirePlayer, 99);
			Method handleSunDamage = vampirePlayer.getClass().getDeclaredMethod("handleSunDamage", boolean.class);
			handleSunDamage.setAccessible(true);
			handleSunDamage.invoke(vampirePlayer, false);
			helper.assertValueEqual(ticksInSun.getInt(vampirePlayer), 0,
					"Eclipse-Walking Scripture must cancel and reset Vampirism sun exposure");
			helper.succeed();
		} catch (ReflectiveOperationException exception) {
			helper.fail("Vampirism sun compatibility reflection failed: " + exception);
		}
	}

	@GameTest(template = "vampirism_compatibility_empty")
	public static void vampirismBloodCostsAreHalvedAtSubtraction(GameTestHelper helper) {
		if (!ModList.get().isLoaded("vampirism")) {
			helper.succeed();
			return;
		}
		try {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			player.setData(ModAttachments.CULTIVATION,
					CultivationData.initial().learnTechnique(TechniqueDefinition.SCARLET_THIRST_CONSERVATION_SUTRA));
			Object vampirePlayer = vampirePlayer(player);
			// getMethod finds the public accessor, including one that is inherited; the mutators
			// below use getDeclaredMethod and setAccessible, so they may be non-public on the
			// concrete class.
			Object bloodStats = vampirePlayer.getClass().getMethod("getBloodStats").invoke(vampirePlayer);
			Method setBloodLevel = bloodStats.getClass().getDeclaredMethod("setBloodLevel", int.class);
			Method removeBlood = bloodStats.getClass().getDeclaredMethod("removeBlood", int.class, boolean.class);
			setBloodLevel.setAccessible(true);
			removeBlood.setAccessible(true);
			// The per-player remainder is cleared first, so carry left by earlier calls cannot
			// shift the expected values.
			VampirismCultivationCompatibility.clearBloodCostRemainderForTests(player);
			setBloodLevel.invoke(bloodStats, 20);
			removeBlood.invoke(bloodStats, 10, false);
			// With a 50 percent reduction, reduceBloodCost gives 10*50/100 = 5, so 20 falls to 15.
			helper.assertValueEqual(bloodLevel(bloodStats), 15,
					"A ten-point Vampirism cost must spend exactly five blood");
			VampirismCultivationCompatibility.clearBloodCostRemainderForTests(player);
			setBloodLevel.invoke(bloodStats, 20);
			removeBlood.invoke(bloodStats, 1, false);
			// At 50 percent, the first call gives 1*50 = 50, which pays 0 and carries 50; the
			// second gives 50+50 = 100, which pays 1 with no carry, leaving 19.
			removeBlood.invoke(bloodStats, 1, false);
			helper.assertValueEqual(bloodLevel(bloodStats), 19,
					"Two one-point costs must spend one blood through fractional carry");
			helper.succeed();
		} catch (ReflectiveOperationException exception) {
			helper.fail("Vampirism blood compatibility reflection failed: " + exception);
		}
	}

	/**
	 * The class is looked up by name, so this file does not refer to any Vampirism type at compile
	 * time.
	 */
	private static Object vampirePlayer(Player player) throws ReflectiveOperationException {
		Class<?> vampirePlayerClass = Class.forName("de.teamlapen.vampirism.entity.player.vampire.VampirePlayer");
		return vampirePlayerClass.getMethod("get", Player.class).invoke(null, player);
	}

	private static int bloodLevel(Object bloodStats) throws ReflectiveOperationException {
		// The reflective result is unboxed from Integer, so a null return would throw here.
		return (Integer) bloodStats.getClass().getMethod("getBloodLevel").invoke(bloodStats);
	}
}
