/*
 * Opens the cultivation screen with F8 and checks that its text shows the realm, stage and Ki from
 * the synced client cultivation data.
 */
package com.altarel.eternalcultivation.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.client.screen.CultivationScreen;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.network.ClientCultivationState;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The F8 key mapping opens the cultivation screen, which shows realm, stage and Ki. */
class CultivationMenuKeyTest {
    @Test
    void f8OpensCultivationScreen() {
        Host.boot();
        Host.closeScreen();
        Host.pressKey("F8");
        // One tick lets the key mapping be handled and the screen open.
        Host.tick(1);
        assertInstanceOf(CultivationScreen.class, Host.screen());
        CultivationData data = ClientCultivationState.get();
        String text = Host.screenText();
        assertTrue(text.contains(data.realm().displayName()), text);
        assertTrue(text.contains("Stage " + data.stage() + " / 9"), text);
        // The Ki label sits on its own line above "current / max", so the newline is part of the
        // expected text.
        assertTrue(text.contains("Ki\n" + data.ki() + " / " + data.maxKi()), text);
        Host.closeScreen();
    }
}
