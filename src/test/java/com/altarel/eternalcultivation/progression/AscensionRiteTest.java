/*
 * Checks the ascension dais and its rite. The test builds a practice court, places the dais at its
 * centre and expects a refusal at realm 9. It then makes the player ready: realm 10, every hunt
 * and guardian contract at stage 3, the fist art learned and full health. A sneaking use then
 * starts the finale, and the shared fight routine plays it through to the Ascendant message, the
 * advancement and the title. Last, it toggles the insignia's aura and title and restores both with
 * trial commands.
 */
package com.altarel.eternalcultivation.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.sect.GuardianHuntService;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostMoves;

/** The ascension dais refuses the unready and runs the rite for a Martial God with all covenants. */
class AscensionRiteTest {
    @Test
    void daisRefusesThenRunsTheRite() {
        Vec3 center = BreakthroughTrialTest.court(320, 0);
        // The dais replaces the stone floor block under the court's centre.
        BlockPos dais = new BlockPos(320, 64, 0);
        Host.placeBlock(dais, AscensionContent.ASCENSION_DAIS.get().defaultBlockState());
        // An empty main hand keeps the dais uses from being item uses.
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ServerPlayer player = Host.serverPlayer();
        Host.chat("/cultivation realm 9");
        HostMoves.sneak(true);
        Host.useBlock(dais);
        assertTrue(Host.chatLines().getLast().startsWith("Reach Martial God and finish all four guardian contracts"));

        // Readiness as this test builds it: realm 10, the Qilin hunt and all four guardian stages
        // at 3, and the Stonebreaker Fist learned, which the fight below casts.
        Host.chat("/cultivation realm 10");
        player.setData(ModAttachments.QILIN_HUNT.get(), 3);
        for (GuardianKind kind : GuardianKind.values()) GuardianHuntService.setStage(player, kind, 3);
        player.setData(ModAttachments.CULTIVATION.get(), player.getData(ModAttachments.CULTIVATION.get()).learnTechnique(TechniqueDefinition.STONEBREAKER_FIST));
        player.setHealth(player.getMaxHealth());
        Host.useBlock(dais);
        HostMoves.sneak(false);
        CultivationTrials.Trial rite = CultivationTrials.current(player);
        // The rite must be the finale, its echo must belong to this player, and its boss bar must
        // show the player.
        assertTrue(rite.finale && rite.echo.owner().equals(player.getUUID()) && rite.bar.getPlayers().contains(player));
        fight(rite, center);
        assertTrue(Host.chatLines().getLast().startsWith("You are an Ascendant of the Four Covenants."));
        assertTrue(standin.HostAdvancements.done("eternal_cultivation:ascension/ascension"));
        assertEquals("[Ascendant] Dev", player.getDisplayName().getString());

        // Takes the insignia from the inventory, where the rite is expected to have placed it.
        Host.hold(InteractionHand.MAIN_HAND, player.getInventory().items.stream()
                .filter(stack -> stack.is(AscensionContent.ASCENDANT_INSIGNIA.get())).findFirst().orElseThrow());
        // A plain use hides the aura; the sneaking use below hides the title and strips the prefix
        // from the display name.
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Ascendant aura hidden.", Host.actionBar());
        HostMoves.sneak(true);
        Host.useItem(InteractionHand.MAIN_HAND);
        HostMoves.sneak(false);
        assertEquals("Ascendant title hidden.", Host.actionBar());
        assertEquals("Dev", player.getDisplayName().getString());
        Host.chat("/cultivation_trial aura");
        Host.chat("/cultivation_trial title");
        // The last two chat lines report both flags as false, and the display name has its prefix
        // again.
        assertEquals(List.of("HideAura: false", "HideTitle: false"), Host.chatLines().subList(Host.chatLines().size() - 2, Host.chatLines().size()));
        assertEquals("[Ascendant] Dev", player.getDisplayName().getString());
    }

    /** Fights the inner demons: leaves every orange mark, jumps the ground-waves, and strikes with the fist art when it is ready. */
    static void fight(CultivationTrials.Trial trial, Vec3 center) {
        // The routine reads the trial's live fields each tick, so it follows the trial's phase
        // changes, marks and echo without other state.
        ServerPlayer player = trial.player;
        // demonAim holds the spot the player stood on when the demon's warning appeared, and
        // aimUntil the game time when that spot stops counting as dangerous. lastCast starts at
        // -100 so the first cast is not held back by the 32-tick gap.
        Vec3 demonAim = null;
        long aimUntil = 0, lastCast = -100;
        // seenBar indexes the action-bar history, so each message is inspected only once.
        int seenBar = player.getActionBarMessages().size();
        // Stops after 8000 steps or as soon as this trial is no longer the player's current one.
        for (int t = 0; t < 8000 && CultivationTrials.current(player) == trial; t++) {
            long now = trial.level.getGameTime();
            var bar = player.getActionBarMessages();
            for (; seenBar < bar.size(); seenBar++) {
                // The player's current position is treated as the demon's target for 40 ticks
                // after the warning.
                if (bar.get(seenBar).getString().startsWith("Inner Demon prepares")) { demonAim = player.position(); aimUntil = now + 40; }
            }
            // A stale aim is dropped here, so old warnings stop steering the player.
            if (now > aimUntil) demonAim = null;
            List<Vec3> danger = new ArrayList<>();
            if (trial.mark != null) danger.add(trial.mark);
            if (demonAim != null) danger.add(demonAim);
            // Movement is planned in the court's plane at centre height, whatever height the
            // player is at now.
            Vec3 at = new Vec3(player.getX(), center.y, player.getZ());
            Vec3 echo = trial.echo == null ? center : trial.echo.position();
            // A final copy of the position for the lambdas below.
            Vec3 here = at;
            // Only a danger within 3 blocks (squared distance below 9) starts an escape.
            if (danger.stream().anyMatch(d -> d.subtract(here).horizontalDistanceSqr() < 9)) {
                Vec3 best = at;
                double bestScore = Double.MAX_VALUE;
                for (int i = 0; i < 16; i++) {
                    // Candidates lie on a 4-block circle at 22.5-degree steps, for 16 points.
                    Vec3 c = here.add(Math.cos(i * Math.PI / 8) * 4, 0, Math.sin(i * Math.PI / 8) * 4);
                    // Skips points more than 9 blocks from the centre, which keeps them inside the
                    // 27-wide floor, and points within sqrt(12), about 3.46 blocks, of any danger.
                    if (c.subtract(center).horizontalDistanceSqr() > 81 || danger.stream().anyMatch(d -> d.subtract(c).horizontalDistanceSqr() < 12)) continue;
                    // Of the points left, picks the one nearest the echo so the fist stays in
                    // range; if none is left, the player stays where they are.
                    double score = c.distanceToSqr(echo);
                    if (score < bestScore) { bestScore = score; best = c; }
                }
                at = best;
            }
            // The ground-wave is timed in 120-tick cycles from the start of the phase.
            long age = now - trial.phaseStart, wave = age % 120;
            // A wave exists from phase 1 on, between ticks 28 and 77 of each cycle, at radius
            // max(0, wave - 30) * 0.28. At wave 50 that radius is 5.6, so a player 5 blocks from
            // the centre is within 1.5 and jumps.
            boolean jump = trial.phase >= 1 && wave >= 28 && wave <= 77
                    && Math.abs(Math.sqrt(at.subtract(center).horizontalDistanceSqr()) - Math.max(0, wave - 30) * 0.28) < 1.5;
            HostMoves.walkTo(at.x, center.y + (jump ? 1 : 0), at.z);
            // Casts only when an echo exists, at least 32 ticks have passed since the last cast
            // and the echo is closer than 4.3 blocks; otherwise it waits one tick.
            if (trial.echo != null && now - lastCast >= 32 && player.distanceTo(trial.echo) < 4.3) {
                HostMoves.lookAt(Host.serverPlayer(), trial.echo.getBoundingBox().getCenter());
                Host.pressKey("key.eternal_cultivation.cast_fist");
                lastCast = now;
            } else {
                Host.tick(1);
            }
        }
    }
}
