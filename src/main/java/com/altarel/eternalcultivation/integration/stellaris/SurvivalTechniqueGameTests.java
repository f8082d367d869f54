/*
 * Game tests that check learned survival techniques take effect: stat bonuses on the cultivation
 * data, reach through vanilla player attributes, water breathing and regeneration on a player
 * tick, and breathing under the Stellaris oxygen manager. Each test builds fresh CultivationData,
 * attaches it to a test player where one is needed, runs the code under test directly, and asserts
 * before calling succeed. All tests share the vampirism_compatibility_empty template, and with
 * prefixing disabled that name is used as-is instead of being prefixed with the class name.
 */
package com.altarel.eternalcultivation.integration.stellaris;

import com.mojang.authlib.GameProfile;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.effect.SurvivalTechniqueEffects;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("eternal_cultivation")
@PrefixGameTestTemplate(false)
public final class SurvivalTechniqueGameTests {
    private SurvivalTechniqueGameTests() {
    }

    /**
     * Checks the bonuses on the data object alone, without a player. Reach and regeneration are
     * compared as absolute values. Damage reduction and attack bonus are compared as differences
     * from the baseline.
     */
    @GameTest(template = "vampirism_compatibility_empty")
    public static void survivalManualStatsAreApplied(GameTestHelper helper) {
        CultivationData baseline = CultivationData.initial();
        CultivationData learned = baseline
                .learnTechnique(TechniqueDefinition.TEN_THOUSAND_LI_HAND_ART)
                .learnTechnique(TechniqueDefinition.HEAVEN_PIERCING_BATTLE_REACH)
                .learnTechnique(TechniqueDefinition.EVERGREEN_BLOOD_RENEWAL)
                .learnTechnique(TechniqueDefinition.MOUNTAIN_SHELTERING_BODY)
                .learnTechnique(TechniqueDefinition.DRAGON_TYRANT_STRENGTH_ART);

        helper.assertValueEqual(learned.blockInteractionRangeBonus(), 4,
                "The block-interaction manual must add four blocks");
        helper.assertValueEqual(learned.entityInteractionRangeBonus(), 3,
                "The attack-reach manual must add three blocks");
        helper.assertValueEqual(learned.healthRegenerationPerSecond(), 1,
                "The regeneration manual must restore one health per second");
        helper.assertValueEqual(
                learned.damageReductionPercent() - baseline.damageReductionPercent(),
                15,
                "The resistance manual must add fifteen percent damage reduction"
        );
        helper.assertValueEqual(
                learned.attackBonusPercent() - baseline.attackBonusPercent(),
                25,
                "The strength manual must add twenty-five percent attack damage"
        );
        helper.succeed();
    }

    @GameTest(template = "vampirism_compatibility_empty")
    public static void reachManualsUseNativePlayerAttributes(GameTestHelper helper) {
        // A real ServerPlayer rather than a mock is built, so it has a full attribute map for
        // applyNow to modify.
        ServerPlayer player = new ServerPlayer(
                helper.getLevel().getServer(),
                helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "cultivation_reach_test"),
                ClientInformation.createDefault()
        );
        player.setData(ModAttachments.CULTIVATION, CultivationData.initial());
        // Applying effects to the untrained data first records the baseline reach, including
        // whatever the initial data contributes, so the later checks measure only the two manuals.
        CultivationStatEffects.applyNow(player);

        double baselineBlockReach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        double baselineAttackReach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);

        player.setData(ModAttachments.CULTIVATION, CultivationData.initial()
                .learnTechnique(TechniqueDefinition.TEN_THOUSAND_LI_HAND_ART)
                .learnTechnique(TechniqueDefinition.HEAVEN_PIERCING_BATTLE_REACH));
        CultivationStatEffects.applyNow(player);

        // The tolerance allows for floating-point error when attribute modifiers are summed; block
        // reach must have grown by four.
        helper.assertTrue(
                Math.abs(player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE)
                        - baselineBlockReach - 4.0D) < 0.0001D,
                "Block reach must be applied through Minecraft's native block-interaction attribute"
        );
        helper.assertTrue(
                Math.abs(player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE)
                        - baselineAttackReach - 3.0D) < 0.0001D,
                "Attack reach must be applied through Minecraft's native entity-interaction attribute"
        );
        helper.succeed();
    }

    @GameTest(template = "vampirism_compatibility_empty")
    public static void waterBreathingAndRegenerationAreFunctional(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setData(ModAttachments.CULTIVATION, CultivationData.initial()
                .learnTechnique(TechniqueDefinition.TIDAL_LUNG_BREATHING_ART)
                .learnTechnique(TechniqueDefinition.EVERGREEN_BLOOD_RENEWAL));
        // Air is set below zero, so only a refill to the maximum satisfies the assertion below.
        player.setAirSupply(-20);
        player.setHealth(10.0F);
        // Twenty ticks is one second, so the single tick call falls on a whole second, matching
        // the once-per-second regeneration the assertion expects.
        player.tickCount = 20;

        // Calls the tick handler directly with a Pre event instead of waiting for the server to
        // tick the mock player.
        SurvivalTechniqueEffects.onPlayerTick(new PlayerTickEvent.Pre(player));

        helper.assertValueEqual(player.getAirSupply(), player.getMaxAirSupply(),
                "Water breathing must immediately refill the air meter");
        helper.assertValueEqual(player.getHealth(), 11.0F, "Regeneration must restore one health each second");

        // The drowning hit comes after the tick, with both techniques attached, and health must
        // not drop by the four points dealt.
        float healthBeforeDrowning = player.getHealth();
        player.hurt(helper.getLevel().damageSources().drown(), 4.0F);
        helper.assertValueEqual(player.getHealth(), healthBeforeDrowning,
                "Water breathing must cancel drowning damage");
        helper.succeed();
    }

    @GameTest(template = "vampirism_compatibility_empty")
    public static void stellarisBreathingBypassesTheOxygenManager(GameTestHelper helper) {
        // When Stellaris is absent the test passes at once, so the suite still runs without that
        // mod.
        if (!ModList.get().isLoaded("stellaris")) {
            helper.succeed();
            return;
        }
        try {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Stellaris classes are reached only by reflection, so this file compiles without
            // Stellaris on the classpath.
            Class<?> managerClass = Class.forName("com.st0x0ef.stellaris.common.oxygen.DimensionOxygenManager");
            Constructor<?> constructor = managerClass.getConstructor(ServerLevel.class);
            Object oxygenManager = constructor.newInstance(helper.getLevel());

            Field planetHasOxygen = managerClass.getDeclaredField("planetHasOxygen");
            planetHasOxygen.setAccessible(true);
            // Makes the manager treat the test level as having no oxygen, so breath is expected to
            // fail for an ordinary player.
            planetHasOxygen.setBoolean(oxygenManager, false);

            Method breath = managerClass.getMethod("breath", LivingEntity.class);
            // The same manager instance is queried before and after learning the scripture, so the
            // only change between the two calls is the player's cultivation data.
            boolean ordinaryResult = (boolean) breath.invoke(oxygenManager, player);
            helper.assertFalse(ordinaryResult, "A survival player without the scripture must still need oxygen");

            player.setData(ModAttachments.CULTIVATION, CultivationData.initial()
                    .learnTechnique(TechniqueDefinition.STELLAR_VOID_BREATHING_SCRIPTURE));
            boolean cultivationResult = (boolean) breath.invoke(oxygenManager, player);
            helper.assertTrue(cultivationResult,
                    "The Stellaris oxygen manager must accept the learned space-breathing scripture");
            helper.succeed();
        } catch (ReflectiveOperationException exception) {
            helper.fail("Stellaris oxygen compatibility reflection failed: " + exception);
        }
    }
}
