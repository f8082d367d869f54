/*
 * Equips Hexagonal Qi Bulwark from the Formation library at realm 1, then presses V twice. The
 * first press raises the field, costs 40 Ki and lists the field on the client under the player's
 * entity id. The second press removes the field. Arts.reset runs after the test, so the next test
 * starts clean.
 */
package com.altarel.eternalcultivation.technique;

import static com.altarel.eternalcultivation.technique.Arts.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.network.ClientCultivationVisuals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostArts;

/** V raises the equipped formation's field (Ki spent, the client lists the field); V again dismisses it. */
class FormationTest {
    @AfterEach
    void reset() {
        Arts.reset();
    }

    @Test
    void vRaisesAndDismissesField() {
        Arts.learnAll(1);
        Arts.library("Formation");
        HostArts.scroll("Hexagonal Qi Bulwark", -4);
        Host.clickButton("Equip");
        Arts.closeScreens();
        // Waiting for the start of a second keeps regeneration out of the Ki difference, so
        // exactly 40 must be gone one tick after V.
        Arts.startOfSecond();
        int ki = data().ki();
        int id = Host.clientPlayer().getId();
        Host.pressKey("V");
        Host.tick(1);
        assertEquals(ki - 40, data().ki(), Host.actionBar());
        assertTrue(Host.actionBar().startsWith("Formation anchored for 60s."), Host.actionBar());
        // The client keys fields by entity id, so the client player's id shows whether this
        // player's field exists.
        assertTrue(ClientCultivationVisuals.fields().containsKey(id));
        Host.pressKey("V");
        Host.tick(2);
        assertEquals("Formation dismissed.", Host.actionBar());
        assertFalse(ClientCultivationVisuals.fields().containsKey(id));
    }
}
