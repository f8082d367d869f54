/*
 * Checks a memory stele. A plain use shows the stele's lore line and a sneaking use starts a
 * practice trial, which the shared dodge helper plays to the end. The test then checks the
 * recovered memory, four lanterns and the advancement, and that the memory command lists
 * remembered and unrecovered memories.
 */
package com.altarel.eternalcultivation.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostAdvancements;
import standin.HostMoves;

/** A memory stele shows its lore; sneak-use starts the practice court; clearing it gives lanterns and the memory. */
class MemoryCourtTest {
    @Test
    void steleLoreThenPracticeGivesLanternsAndMemory() {
        var center = BreakthroughTrialTest.court(260, 0);
        BlockPos stele = new BlockPos(260, 64, 0);
        // The stele replaces the court's centre floor block.
        Host.placeBlock(stele, AscensionContent.MEMORY_STELES.get(0).get().defaultBlockState());
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.useBlock(stele);
        // The lore line is LORE[0], matching stele index 0.
        assertTrue(Host.chatLines().contains("Jade Memory Court: " + AscensionContent.LORE[0]));

        HostMoves.sneak(true);
        Host.useBlock(stele);
        HostMoves.sneak(false);
        // The trial started by the sneaking use must be a practice one.
        assertTrue(CultivationTrials.current(Host.serverPlayer()).practice());
        // Dodging from cycle 0 avoids every strike of the practice.
        BreakthroughTrialTest.dodgeLightning(center, 0);
        assertTrue(Host.chatLines().contains("Memory recovered: The Last Ration"), Host.chatLines().toString());
        // Clearing the practice gives four lanterns of the first kind.
        assertEquals(4, Host.serverPlayer().getInventory().countItem(AscensionContent.MEMORY_LANTERNS.get(0).get().asItem()));
        assertTrue(HostAdvancements.done("eternal_cultivation:ascension/memory_0"));

        Host.chat("/cultivation_memory");
        List<String> chat = Host.chatLines();
        assertTrue(chat.contains("Remembered: The Last Ration") && chat.contains("Unrecovered: The Ember Within"), chat.toString());
    }
}
