/*
 * Drives a booted host through chat commands to set realm 2, stage 3, 123 cultivation and 45 Ki,
 * then expects the cultivation attachment to compare equal to that snapshot after the player is
 * killed and respawns, and again after a logout and login.
 */
package com.altarel.eternalcultivation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Death and respawn (copyOnDeath) and a relog (the codec) keep realm, stage, cultivation and Ki. */
class CultivationPersistenceTest {
    private static CultivationData data() {
        return Host.attachment(ModAttachments.CULTIVATION.get());
    }

    @Test
    void deathAndRelogKeepCultivation() {
        Host.boot();
        Host.closeScreen();
        Host.chat("/cultivation realm 2 stage 3");
        Host.chat("/cultivation add 123");
        Host.chat("/cultivation ki 45");
        CultivationData before = data();
        Host.serverPlayer().kill();
        Host.respawn();
        assertEquals(before, data());
        Host.logout();
        Host.login();
        assertEquals(before, data());
    }
}
