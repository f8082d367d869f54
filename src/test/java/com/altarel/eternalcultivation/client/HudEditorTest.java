/*
 * Moves the Ki element in the HUD editor and checks both the drawn HUD position and the saved
 * config file. It then reopens the editor to see the position kept, resets it, and switches the Ki
 * visuals setting through chat and back.
 */
package com.altarel.eternalcultivation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.client.screen.CultivationHudScreen;
import com.altarel.eternalcultivation.effect.CultivationHudSettings;
import com.altarel.eternalcultivation.effect.KiVisualSettings;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.ModContainer;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;
import standin.HostScreens;

/** The HUD editor moves the Ki box and keeps it; the in-game HUD follows; /ki_visuals changes the client setting. */
class HudEditorTest {
    /**
     * Returns the x of the first text drawn in the last frame that starts with "Ki ", which is the
     * HUD's Ki box. If none was drawn, it fails with the screen text.
     */
    private static int kiX() {
        for (GuiGraphics.DrawnText t : Minecraft.getInstance().lastFrame().texts()) if (t.text().startsWith("Ki ")) return t.x();
        throw new AssertionError("No Ki box drawn: " + Host.screenText());
    }

    @Test
    void editorMovesKiBoxAndKiVisualsCommand() throws Exception {
        Host.boot();
        Host.closeScreen();
        // A few ticks let the in-game HUD draw a frame for kiX to read.
        Host.tick(5);
        int hudX = kiX();
        CultivationMenu.openStatusPage();
        Host.clickButton("HUD");
        assertInstanceOf(CultivationHudScreen.class, Host.screen());
        assertTrue(Host.screenText().contains("Ki bar • 100% • Visible"), Host.screenText());
        // Three right-arrow presses shift the box by 3, which is checked below as hudX + 3.
        HostScreens.pressKey(GLFW.GLFW_KEY_RIGHT, 3);
        Host.closeScreen(); // Esc saves and returns to the cultivation screen
        // The second close leaves the cultivation screen as well, so only the in-game HUD is
        // drawn.
        Host.closeScreen();
        assertEquals(hudX + 3, kiX());
        double x = CultivationHudSettings.get(CultivationHudSettings.Element.KI).x().get();
        // The stored x must be positive and appear as written in the config file, showing the
        // editor saved it to disk.
        assertTrue(x > 0 && Files.readString(ModContainer.configDir.resolve("eternal_cultivation-hud.toml")).contains("x = " + x));
        CultivationMenu.openStatusPage();
        Host.clickButton("HUD");
        // Reopening the editor draws the box at the moved position, so the change outlived the
        // first editor session.
        assertEquals(hudX + 3, kiX());
        // Reset and then Done put the box back at its default before the test leaves.
        Host.clickButton("Reset");
        Host.clickButton("Done");
        Host.closeScreen();

        Host.chat("/ki_visuals subtle");
        assertTrue(Host.chatLines().getLast().startsWith("Ki visuals: SUBTLE."), Host.chatLines().getLast());
        assertEquals(KiVisualSettings.Detail.SUBTLE, KiVisualSettings.detail());
        // Switches the setting back to full after the check.
        Host.chat("/ki_visuals full");
    }
}
