/*
 * Holds the shared court, dodge and realm-peak helpers used by the progression tests, plus two
 * tests of the realm-4 breakthrough pill. court boots the host and builds the floor, peakOfRealm
 * fills the player up to the peak of a realm, and dodgeLightning steps the game until the player's
 * trial ends. The first test checks that an obstacle blocks the pill, that a started trial keeps
 * the player inside, and that survival grants realm 4. The second checks that conceding ends the
 * trial and makes a retry wait.
 */
package com.altarel.eternalcultivation.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostAdvancements;
import standin.HostMoves;

/** The realm-4 pill on a flat floor starts the lightning trial; surviving it gives realm 4. */
class BreakthroughTrialTest {
    /** A 27x27 stone floor at y=64 around (x, z), air above; the player stands at its centre. */
    static Vec3 court(int x, int z) {
        // Booting here means callers that build a court do not boot the host themselves.
        Host.boot();
        // Offsets from -13 to 13 give the 27 blocks per side.
        for (int dx = -13; dx <= 13; dx++) for (int dz = -13; dz <= 13; dz++) {
            Host.placeBlock(new BlockPos(x + dx, 64, z + dz), Blocks.STONE.defaultBlockState());
            // Clears three layers above the floor, y 65 to 67.
            for (int y = 65; y <= 67; y++) Host.placeBlock(new BlockPos(x + dx, y, z + dz), Blocks.AIR.defaultBlockState());
        }
        HostMoves.walkTo(x + 0.5, 65, z + 0.5);
        return new Vec3(x + 0.5, 65, z + 0.5);
    }

    /** Sidesteps each orange mark (from the given cycle on) until the trial ends. */
    static void dodgeLightning(Vec3 a, int firstDodge) {
        // Steps one tick at a time for as long as the player has a current trial, so it returns
        // only when the trial is over.
        ServerPlayer player = Host.serverPlayer();
        CultivationTrials.Trial trial;
        while ((trial = CultivationTrials.current(player)) != null) {
            long age = trial.level.getGameTime() - trial.phaseStart;
            // Two ticks into each 60-tick cycle, from cycle firstDodge on, the player moves
            // between a.x and a.x + 4. With firstDodge 1, the strike of cycle 0 is not dodged,
            // which is what the first test relies on to see health drop.
            if (age % 60 == 2 && age / 60 >= firstDodge) HostMoves.walkTo(player.getX() == a.x ? a.x + 4 : a.x, a.y, a.z);
            Host.tick(1);
        }
    }

    static void peakOfRealm(int realm) {
        // Sets the worldheart value, the top stage of the realm and a large addition through
        // commands, then full health, before each attempt.
        Host.chat("/worldheart set 33");
        Host.chat("/cultivation realm " + realm + " stage 9");
        Host.chat("/cultivation add 100000000");
        Host.serverPlayer().setHealth(Host.serverPlayer().getMaxHealth()); // rested before the attempt
    }

    @Test
    void realmFourPillStartsLightningTrialAndSurvivingGivesRealm() {
        Vec3 center = court(200, 0);
        peakOfRealm(3);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MARTIAL_LORD_BREAKTHROUGH_PILL.get(), 2));
        // A water block three blocks east of the centre, on the level above the floor, is expected
        // to make the pill refuse to start.
        Host.placeBlock(new BlockPos(203, 65, 0), Blocks.WATER.defaultBlockState());
        Host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(Host.chatLines().getLast().startsWith("Prepare a clear, flat training circle"), Host.chatLines().getLast());
        Host.placeBlock(new BlockPos(203, 65, 0), Blocks.AIR.defaultBlockState());

        Host.useItem(InteractionHand.MAIN_HAND);
        ServerPlayer player = Host.serverPlayer();
        CultivationTrials.Trial trial = CultivationTrials.current(player);
        assertTrue(trial.bar.getPlayers().contains(player));
        // Two pills became one: the refused attempt consumed none and the started one consumed
        // one.
        assertEquals(1, player.getMainHandItem().getCount());
        // A teleport 40 blocks east is expected to fail while the trial runs.
        assertFalse(HostMoves.teleport(240, 65, 0), "the ward keeps the player in the circle");
        float health = player.getHealth();
        // Lets the first strike land and dodges every later one.
        dodgeLightning(center, 1);
        assertTrue(player.getHealth() < health, "the first strike landed");
        // A finished trial shows a full bar with no players on it.
        assertTrue(trial.bar.getProgress() == 1F && trial.bar.getPlayers().isEmpty());
        assertEquals(4, Host.attachment(ModAttachments.CULTIVATION.get()).realmIndex());
        assertTrue(Host.chatLines().contains("Tribulation overcome — Martial Lord Realm reached!"), Host.chatLines().toString());
        assertTrue(HostAdvancements.done("eternal_cultivation:ascension/trial_4"));
    }

    @Test
    void cancelEndsTheTrialAndSetsTheRetryTimer() {
        court(380, 0);
        peakOfRealm(3);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MARTIAL_LORD_BREAKTHROUGH_PILL.get(), 2));
        Host.useItem(InteractionHand.MAIN_HAND);
        CultivationTrials.Trial trial = CultivationTrials.current(Host.serverPlayer());
        Host.chat("/cultivation_trial cancel");
        assertTrue(Host.chatLines().contains("You conceded the trial.") && trial.bar.getPlayers().isEmpty());
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Rest briefly before trying again (20 seconds after cancellation).", Host.chatLines().getLast());
        // Waits past the 20-second, 400-tick retry timer, so the player can start a trial again.
        Host.tick(401);
    }
}
