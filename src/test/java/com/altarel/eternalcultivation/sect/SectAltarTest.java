/*
 * Drives the sect altar end to end through the running game. The helpers place and open an altar
 * beside the player, build a manual stack to check against, and set the player to realm 1 with
 * Stonebreaker Fist equipped. The first test pledges orthodox, hunts sixteen zombies for a
 * mission, claims the merit, visits the demonic altar, then resets. The second shows a mission
 * refused by realm, the cooldown after abandoning a mission, and manuals gated by merit. Each test
 * begins and ends with the reset command, so no oath carries over into the next test.
 */
package com.altarel.eternalcultivation.sect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.client.screen.SectScreen;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostAdvancements;
import standin.HostArts;
import standin.HostFights;

/** Sect altars - oath, missions, manuals and the /cultivationsect command. */
class SectAltarTest {
    /**
     * Orthodox altars go two blocks east (+x) and demonic ones two blocks west, so both can stand
     * in one test without overwriting each other. The block is used right away, which is what
     * opens its screen for the caller.
     */
    static BlockPos altar(ServerPlayer player, boolean demonic) {
        BlockPos pos = player.blockPosition().offset(demonic ? -2 : 2, 0, 0);
        Host.placeBlock(pos, (demonic ? ModBlocks.DEMONIC_SECT_ALTAR : ModBlocks.ORTHODOX_SECT_ALTAR).get().defaultBlockState());
        Host.useBlock(pos);
        return pos;
    }

    /**
     * Builds a one-item stack of the technique's manual, used only as the argument to inventory
     * contains() checks for whether the altar handed the manual out.
     */
    static ItemStack manual(TechniqueDefinition technique) {
        return new ItemStack(ModItems.TECHNIQUE_MANUALS.get(technique).get());
    }

    /**
     * The chained calls return new cultivation data at realm 1 with Stonebreaker Fist learned and
     * equipped, and setData stores that result. This gives the player a fist art to cast with Z.
     */
    static void sworn(ServerPlayer player) {
        player.setData(ModAttachments.CULTIVATION, player.getData(ModAttachments.CULTIVATION).setRealmForTesting(1)
                .learnTechnique(TechniqueDefinition.STONEBREAKER_FIST).equipTechnique(TechniqueDefinition.STONEBREAKER_FIST));
    }

    @Test
    void pledgeHuntForTheSectAndReset() {
        Host.boot();
        Host.closeScreen();
        // Resetting first clears any oath or merit that an earlier test left behind.
        Host.chat("/cultivationsect reset Dev");
        Host.chat("/cultivationsect");
        // With no oath the command points the player to a hall. The last chat line is passed as
        // the failure message, so a mismatch shows what was actually said.
        assertTrue(Host.chatLines().getLast().startsWith("Find an Azure Cloud Hall"), Host.chatLines().getLast());
        ServerPlayer player = Host.serverPlayer();
        BlockPos orthodox = altar(player, false);
        assertInstanceOf(SectScreen.class, Host.screen());
        // Pledging takes two clicks, the second confirming that the oath is permanent. Afterwards
        // the path, the starter manual and the oath advancement are all checked.
        Host.clickButton("Pledge Orthodox");
        Host.clickButton("Confirm permanent oath");
        assertEquals(CultivationPath.ORTHODOX, player.getData(ModAttachments.CULTIVATION).path());
        assertTrue(player.getInventory().contains(manual(TechniqueDefinition.BASIC_QI_CIRCULATION)));
        assertTrue(HostAdvancements.done("eternal_cultivation:sects/orthodox_oath"));

        sworn(player);
        Host.clickButton("Missions");
        // One page forward in the mission list reaches the hunt mission that is accepted here.
        Host.clickButton(">");
        Host.clickButton("Accept mission");
        Host.closeScreen();
        // Sixteen kills match the 16 / 16 target read from the screen afterwards.
        for (int kill = 0; kill < 16; kill++) {
            // Ki is refilled to 350 before every zombie, so no cast is refused for lack of Ki.
            Host.chat("/cultivation ki 350");
            Zombie zombie = Host.spawn(EntityType.ZOMBIE, player.getX(), player.getY(), player.getZ() + 2);
            // Each zombie gets at most ten casts, 30 ticks apart, and the loop moves on as soon as
            // it dies, so one tough zombie cannot stall the test.
            for (int cast = 0; cast < 10 && zombie.isAlive(); cast++) {
                // The zombie is pulled back two blocks in front of the player before every cast,
                // since it can walk or be knocked away between casts.
                zombie.teleportTo(player.getX(), player.getY(), player.getZ() + 2);
                HostFights.lookAt(player, zombie);
                Host.pressKey("Z");
                Host.tick(30);
            }
        }
        // Using the altar again reopens its screen, so the mission's progress can be read.
        Host.useBlock(orthodox);
        Host.clickButton("Missions");
        Host.clickButton(">");
        assertTrue(Host.screenText().contains("Progress: 16 / 16"), Host.screenText());
        Host.clickButton("Claim reward");
        assertTrue(Host.chatLines().contains("Mission complete: +12 sect merit."));
        Host.closeScreen();

        // A sworn orthodox disciple at the demonic altar is refused teaching. The page is scrolled
        // so that the refusal comes into view.
        altar(player, true);
        HostArts.scroll("Choose carefully", -10);
        assertTrue(Host.screenText().contains("This sect will not teach an opposing disciple."), Host.screenText());
        Host.closeScreen();
        // The reset clears oath and merit but keeps arts and realm, as the final chat line states.
        Host.chat("/cultivationsect reset Dev");
        assertEquals(CultivationPath.UNPLEDGED, player.getData(ModAttachments.CULTIVATION).path());
        assertEquals("Oath and sect merit reset; learned arts and realm preserved.", Host.chatLines().getLast());
    }

    @Test
    void realmCooldownAndMeritGateTheAltar() {
        Host.boot();
        Host.closeScreen();
        Host.chat("/cultivationsect reset Dev");
        ServerPlayer player = Host.serverPlayer();
        // The oath is written straight into the data, so this test skips the pledge screens.
        player.setData(ModAttachments.CULTIVATION, player.getData(ModAttachments.CULTIVATION).withPath(CultivationPath.ORTHODOX));
        sworn(player);
        BlockPos orthodox = altar(player, false);
        Host.clickButton("Missions");
        // Three pages forward reach Rebuild the Spirit Array. Accepting it still shows no active
        // mission, which is how the refusal by realm is detected.
        for (int i = 0; i < 3; i++) Host.clickButton(">");
        Host.clickButton("Accept mission");
        assertTrue(Host.screenText().contains("Rebuild the Spirit Array\n") && Host.screenText().contains("No active mission"), Host.screenText());
        // One page back is a mission this realm-1 player may take. Abandoning it at once shows the
        // 10-second wait before the next mission.
        Host.clickButton("<");
        Host.clickButton("Accept mission");
        Host.clickButton("Abandon active mission");
        assertTrue(Host.screenText().contains("Next mission available in 10 seconds."), Host.screenText());

        Host.clickButton("Manuals");
        Host.clickButton(">");
        assertTrue(Host.screenText().contains("Still Water Focus"), Host.screenText());
        // With 0 merit the 16-merit purchase does nothing: the balance stays 0 and no manual
        // appears.
        Host.clickButton("Purchase manual: 16 merit");
        assertTrue(Host.screenText().contains("Orthodox | 0 merit") && !player.getInventory().contains(manual(TechniqueDefinition.STILL_WATER_FOCUS)));
        // Spending -20 adds 20 merit. The screen is then closed and reopened before the second
        // purchase.
        player.setData(ModAttachments.SECT, player.getData(ModAttachments.SECT).spend(-20));
        Host.closeScreen();
        Host.useBlock(orthodox);
        Host.clickButton("Manuals");
        Host.clickButton(">");
        Host.clickButton("Purchase manual: 16 merit");
        // 20 - 16 = 4 merit remain after the purchase, and the manual is now in the inventory.
        assertTrue(Host.screenText().contains("Orthodox | 4 merit"), Host.screenText());
        assertTrue(player.getInventory().contains(manual(TechniqueDefinition.STILL_WATER_FOCUS)));
        Host.closeScreen();
        Host.chat("/cultivationsect reset Dev");
    }
}
