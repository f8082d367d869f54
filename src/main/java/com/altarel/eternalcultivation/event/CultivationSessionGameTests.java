/*
 * Game test that puts a mock survival player into active meditation with 299 cultivation and then
 * calls the session-boundary stop directly. It checks that the call reports a change, that
 * meditation ends, and that realm, stage and cultivation are left as they were. The class is in
 * the same package as CultivationEvents, so it can reach the package-private method.
 */
package com.altarel.eternalcultivation.event;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Registers the tests under this namespace; PrefixGameTestTemplate(false) means template names are
 * used exactly as written, without the class-name prefix.
 */
@GameTestHolder("eternal_cultivation")
@PrefixGameTestTemplate(false)
public final class CultivationSessionGameTests {

    private CultivationSessionGameTests() {
    }

    @GameTest(template = "vampirism_compatibility_empty")
    public static void meditationStopsAtSessionBoundary(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Meditation starts at the player's own position, and the non-default cultivation value
        // lets the test detect any change to progress.
        CultivationData before = CultivationData.initial()
                .withCultivation(299)
                .startMeditating(player.getX(), player.getY(), player.getZ());
        player.setData(ModAttachments.CULTIVATION, before);

        boolean changed = CultivationEvents.stopMeditationForSessionBoundary(player);
        CultivationData after = player.getData(ModAttachments.CULTIVATION);

        helper.assertValueEqual(changed, true, "Session boundary must stop active meditation");
        helper.assertValueEqual(after.meditating(), false, "Meditation must not resume after reconnect");
        helper.assertValueEqual(after.realmIndex(), before.realmIndex(), "Realm must not change on logout");
        helper.assertValueEqual(after.stage(), before.stage(), "Stage must not change on logout");
        helper.assertValueEqual(after.cultivation(), before.cultivation(), "Cultivation must not change on logout");
        helper.succeed();
    }
}
