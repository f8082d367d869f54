/*
 * Checks that the client-side cultivation state matches the server's attachment after login. It
 * also checks that a realm and stage set by command survive a logout and login, on the server and
 * on the client.
 */
package com.altarel.eternalcultivation.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import org.junit.jupiter.api.Test;

import standin.Host;

/** After login the client holds the server's cultivation data; logging out and in keeps it. */
class CultivationSyncTest {
    @Test
    void clientMatchesServerAndStateSurvivesRelog() {
        Host.boot();
        // Three ticks give the login sync time to arrive before the client state is read.
        Host.tick(3);
        assertTrue(ClientCultivationState.hasServerSnapshot());
        assertEquals(Host.attachment(ModAttachments.CULTIVATION.get()), ClientCultivationState.get());

        Host.chat("/cultivation realm 2 stage 3");
        Host.logout();
        Host.login();
        Host.tick(3);
        CultivationData server = Host.attachment(ModAttachments.CULTIVATION.get());
        assertEquals(2, server.realmIndex());
        assertEquals(3, server.stage());
        // Compares the whole record, so every synced field must match the server's copy.
        assertEquals(server, ClientCultivationState.get());
    }
}
