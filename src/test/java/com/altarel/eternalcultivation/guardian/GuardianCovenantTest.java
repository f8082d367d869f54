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

import org.junit.jupiter.api.Test;

import standin.Host;

/** J28: the Qilin covenant at a sect master: refused below its realm, accepted at it, the spring's Qilin killed with techniques, its heart submitted. */
class GuardianCovenantTest {
    @Test
    void qilinCovenantAcceptedKilledAndSubmitted() {
        ServerPlayer player = GuardianGround.fighter(2000, 7);
        player.setData(ModAttachments.QILIN_HUNT, 0);
        SectCultivator master = Host.spawn(ModEntities.SECT_CULTIVATOR.get(), 2003.5, 65, 0.5);
        master.configure(true, true);
        openCovenants(master);
        String text = Host.screenText();
        assertTrue(text.contains("Qilin\nPhoenix\nDragon\nXuanwu") && text.contains("Requires oath, realm and previous covenant"), text);
        Host.clickButton("Accept hunt");
        assertEquals(0, QilinHuntService.stage(player));
        Host.chat("/cultivation realm 8");
        Host.clickButton("Phoenix");
        Host.clickButton("Qilin");
        Host.clickButton("Accept hunt");
        assertEquals(1, QilinHuntService.stage(player));
        assertTrue(Host.chatLines().getLast().startsWith("Hunt accepted: defeat a guardian Qilin"));
        Host.closeScreen();

        BlockPos seal = new BlockPos(2000, 65, 20);
        Host.placeBlock(seal, ModBlocks.JADE_SPRING_SEAL.get().defaultBlockState());
        Host.tick(20);
        JadeflameQilin qilin = GuardianGround.only(JadeflameQilin.class, seal);
        assertEquals(seal, qilin.springAnchor());
        GuardianGround.awaitWarning();
        GuardianGround.strikeTwice(player, qilin);
        assertFalse(qilin.isAlive());
        assertEquals(2, QilinHuntService.stage(player));
        assertEquals(1, player.getInventory().countItem(ModItems.JADEFLAME_HEART.get()));
        assertEquals(0, GuardianGround.onGround(ModItems.JADEFLAME_HEART.get(), seal));
        Host.useBlock(seal);
        assertTrue(Host.chatLines().getLast().startsWith("The guardian seal is broken."), Host.chatLines().getLast());

        int xp = player.totalExperience;
        openCovenants(master);
        Host.clickButton("Submit trophy");
        assertEquals(3, QilinHuntService.stage(player));
        assertEquals(4, player.getInventory().countItem(ModItems.CELESTIAL_BEAST_IMPRINT.get()));
        assertEquals(xp + 500, player.totalExperience);
        GuardianGround.goHome();
    }

    private static void openCovenants(SectCultivator master) {
        Host.interact(master);
        Host.clickButton("Sect leader");
        Host.clickButton("Open guardian covenants");
        assertInstanceOf(GuardianHuntScreen.class, Host.screen());
    }
}
