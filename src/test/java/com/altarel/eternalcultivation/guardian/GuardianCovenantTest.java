/*
 * Follows one Qilin covenant from a sect master's covenant screen through the hunt, tracking
 * QilinHuntService.stage from 0 to 3. Acceptance is refused at realm 7 and allowed at 8. A Jade
 * Spring seal then spawns the Qilin, whose death gives the heart and breaks the seal. Submitting
 * the heart pays imprints and experience, and a bucket then takes essence from the unsealed basin.
 */
package com.altarel.eternalcultivation.guardian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.client.screen.GuardianHuntScreen;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.JadeflameQilin;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.sect.QilinHuntService;
import com.altarel.eternalcultivation.sect.SectCultivator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostMoves;

/** The Qilin covenant at a sect master: refused below its realm, accepted at it, the spring's Qilin killed with techniques (its basin then yields essence to a bucket), its heart submitted. */
class GuardianCovenantTest {
    @Test
    void qilinCovenantAcceptedKilledAndSubmitted() {
        ServerPlayer player = GuardianGround.fighter(2000, 7);
        // Starts the hunt counter at 0 so the stage assertions count from a known value.
        player.setData(ModAttachments.QILIN_HUNT, 0);
        // The master stands three blocks east of the fighter's position.
        SectCultivator master = Host.spawn(ModEntities.SECT_CULTIVATOR.get(), 2003.5, 65, 0.5);
        master.configure(true, true);
        openCovenants(master);
        String text = Host.screenText();
        assertTrue(text.contains("Qilin\nPhoenix\nDragon\nXuanwu") && text.contains("Requires oath, realm and previous covenant"), text);
        // At realm 7 acceptance must leave the stage at 0.
        Host.clickButton("Accept hunt");
        assertEquals(0, QilinHuntService.stage(player));
        Host.chat("/cultivation realm 8");
        // Selecting Phoenix and then Qilin moves the selection away and back before accepting.
        Host.clickButton("Phoenix");
        Host.clickButton("Qilin");
        Host.clickButton("Accept hunt");
        assertEquals(1, QilinHuntService.stage(player));
        assertTrue(Host.chatLines().getLast().startsWith("Hunt accepted: defeat a guardian Qilin"));
        Host.closeScreen();

        BlockPos seal = new BlockPos(2000, 65, 20);
        Host.placeBlock(seal, ModBlocks.JADE_SPRING_SEAL.get().defaultBlockState());
        // The basin sits one block east, one lower and four south of the seal.
        BlockPos basin = seal.offset(1, -1, 4);
        Host.placeBlock(basin, ModBlocks.SEALED_JADE_ESSENCE.get().defaultBlockState());
        // Twenty ticks give the seal time to produce the Qilin, which must then report the seal as
        // its spring anchor.
        Host.tick(20);
        JadeflameQilin qilin = GuardianGround.only(JadeflameQilin.class, seal);
        assertEquals(seal, qilin.springAnchor());
        GuardianGround.awaitWarning();
        GuardianGround.strikeTwice(player, qilin);
        assertFalse(qilin.isAlive());
        // The kill moves the hunt to stage 2, and the heart goes into the inventory with none left
        // on the ground.
        assertEquals(2, QilinHuntService.stage(player));
        assertEquals(1, player.getInventory().countItem(ModItems.JADEFLAME_HEART.get()));
        assertEquals(0, GuardianGround.onGround(ModItems.JADEFLAME_HEART.get(), seal));
        Host.useBlock(seal);
        assertTrue(Host.chatLines().getLast().startsWith("The guardian seal is broken."), Host.chatLines().getLast());

        // Experience is read before submitting so the +500 reward can be checked exactly.
        int xp = player.totalExperience;
        openCovenants(master);
        Host.clickButton("Submit trophy");
        assertEquals(3, QilinHuntService.stage(player));
        // Submitting moves the hunt to stage 3 and grants four Celestial Beast Imprints.
        assertEquals(4, player.getInventory().countItem(ModItems.CELESTIAL_BEAST_IMPRINT.get()));
        assertEquals(xp + 500, player.totalExperience);
        // The fallen guardian unsealed the basin: an empty bucket takes up its essence.
        HostMoves.walkTo(2001.5, 65, 22.5);
        // The player must face the basin's centre for the bucket use to aim at it.
        HostMoves.lookAt(player, basin.getCenter());
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(player.getMainHandItem().is(ModItems.PRIMORDIAL_JADE_ESSENCE_BUCKET.get()), player.getMainHandItem().toString());
        // Filling the bucket removes the essence block, leaving air.
        assertTrue(Host.level().getBlockState(basin).isAir());
        GuardianGround.goHome();
    }

    /**
     * Opens the covenant screen through the master's dialogue (Sect leader, then Open guardian
     * covenants) and fails unless a GuardianHuntScreen is showing.
     */
    private static void openCovenants(SectCultivator master) {
        Host.interact(master);
        Host.clickButton("Sect leader");
        Host.clickButton("Open guardian covenants");
        assertInstanceOf(GuardianHuntScreen.class, Host.screen());
    }
}
