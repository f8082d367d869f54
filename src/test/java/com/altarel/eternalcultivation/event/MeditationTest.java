/*
 * Meditation tests driven through the cultivation screen's Meditate button. The first test plants
 * a 5×5 wheat patch around the player, checks the stage advance, the per-second gain and crop
 * growth, then interrupts meditation by moving. The second shows how the worldheart level caps
 * progress: at level 0 no stage advance happens, and at level 1 the test expects stage 4 but not
 * stage 5.
 */
package com.altarel.eternalcultivation.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.client.CultivationMenu;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostMoves;

/** Meditate from the cultivation screen gains cultivation each second, advances a stage, grows crops; moving stops it. */
class MeditationTest {
    private static CultivationData data() {
        return Host.attachment(ModAttachments.CULTIVATION.get());
    }

    private static void crops(Block block) {
        // Places the block on every x and z from -2 to 2 at y 65, which is 25 positions around the
        // origin. Passing AIR clears the patch again.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) Host.placeBlock(new BlockPos(x, 65, z), block.defaultBlockState());
    }

    @Test
    void meditateGainsAdvancesGrowsAndStopsOnMove() {
        Host.boot();
        Host.closeScreen();
        HostMoves.walkTo(0.5, 65, 0.5);
        crops(Blocks.WHEAT);
        Host.chat("/cultivation reset");
        Host.chat("/worldheart set 1");
        // Stage 2 is only asserted after 40 ticks of meditation, so the gain from those two
        // seconds counts toward the requirement.
        Host.chat("/cultivation add 545");
        CultivationMenu.openStatusPage();
        Host.clickButton("Meditate");
        assertEquals("You enter the lotus position and circulate your Ki.", Host.actionBar());
        Host.tick(40);
        assertEquals(2, data().stage());
        assertTrue(Host.chatLines().contains("Stage advancement successful — Martial Apprentice Realm Stage 2."));
        int before = data().cultivation();
        Host.tick(20);
        assertTrue(data().cultivation() > before, data().toString());
        int grown = 0;
        // Sums CropBlock.AGE over all 25 positions; any total above zero means meditation aged at
        // least one crop.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) grown += Host.level().getBlockState(new BlockPos(x, 65, z)).getValue(CropBlock.AGE);
        assertTrue(grown > 0); // MeditationGrowth

        // A one-block step east is enough to break meditation.
        HostMoves.walkTo(1.5, 65, 0.5);
        Host.tick(1);
        assertEquals("Meditation interrupted because you moved.", Host.actionBar());
        assertFalse(data().meditating());
        Host.closeScreen();
        crops(Blocks.AIR);
    }

    @Test
    void meditationStopsAtTheWorldheartCap() {
        Host.boot();
        Host.closeScreen();
        HostMoves.walkTo(0.5, 65, 0.5);
        Host.chat("/cultivation reset");
        // With worldheart 0, meditating keeps stage 1 and fills cultivation exactly to
        // cultivationRequired, however long it runs.
        Host.chat("/worldheart set 0");
        Host.chat("/cultivation add 545");
        CultivationMenu.openStatusPage();
        Host.clickButton("Meditate");
        Host.tick(60);
        assertEquals(1, data().stage());
        assertEquals(data().cultivationRequired(), data().cultivation());
        assertTrue(Host.screenText().contains("Worldheart offering needed — open Inner World"), Host.screenText());
        Host.chat("/worldheart set 1");
        // At worldheart 1, stage 3 with plenty of cultivation advances once within a second.
        Host.chat("/cultivation stage 3");
        Host.chat("/cultivation add 100000");
        CultivationMenu.openStatusPage();
        Host.clickButton("Meditate");
        Host.tick(20);
        assertEquals(4, data().stage());
        // A further 100000 is held at stage 4's requirement rather than advancing again.
        Host.chat("/cultivation add 100000");
        Host.tick(40);
        assertEquals(4, data().stage());
        assertEquals(data().cultivationRequired(), data().cultivation());
        Host.closeScreen();
    }
}
