/*
 * Opens the codex from the item and from the cultivation menu's Guide button. It then checks that
 * picking the Breakthrough entry and typing a search each change the visible range and total.
 */
package com.altarel.eternalcultivation.client.guide;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.client.CultivationMenu;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The codex item and the Guide button open the codex with its entries; a search narrows them. */
class CodexTest {
    @Test
    void codexItemAndGuideButtonOpenSearchableCodex() {
        Host.boot();
        Host.closeScreen();
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CULTIVATORS_CODEX.get()));
        // On the client, using the item runs the callback set for the codex, which must leave a
        // CodexScreen open.
        Host.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(CodexScreen.class, Host.screen());
        String text = Host.screenText();
        assertTrue(text.contains("Cultivator's Codex") && text.contains("Open the Cultivation menu with F8"), text);
        Host.closeScreen();

        CultivationMenu.openStatusPage();
        Host.clickButton("Guide");
        assertInstanceOf(CodexScreen.class, Host.screen());
        Host.clickButton("Breakthrough");
        assertTrue(Host.screenText().contains("To enter the next realm: fill Stage 9"), Host.screenText());
        // "1-4 / 129" before the search and "1-4 / 51" after it show that typing "pill" cut the
        // number of matching entries.
        assertTrue(Host.screenText().contains("1-4 / 129"), Host.screenText());
        Host.type("pill");
        assertTrue(Host.screenText().contains("1-4 / 51"), Host.screenText());
        // The first close leaves the codex; the second leaves the cultivation screen the Guide
        // button was pressed on.
        Host.closeScreen();
        Host.closeScreen();
    }
}
