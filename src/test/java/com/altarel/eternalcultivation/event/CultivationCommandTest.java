/*
 * Runs the /cultivation subcommands as an operator and as a plain player. It checks the realm
 * argument's upper bound, the cap on added cultivation, and that level 0 can read info but not use
 * setters.
 */
package com.altarel.eternalcultivation.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The /cultivation setters for operators, the argument range, and the permission split. */
class CultivationCommandTest {
    private static CultivationData data() {
        return Host.attachment(ModAttachments.CULTIVATION.get());
    }

    private static String last() {
        return Host.chatLines().getLast();
    }

    /**
     * The second test drops the player to level 0, so level 4 is restored for whatever runs next.
     */
    @AfterEach
    void operatorAgain() {
        Host.setPermissionLevel(4);
    }

    @Test
    void operatorSetsRealmAndKiWithinRange() {
        Host.boot();
        Host.chat("/cultivation realm 3");
        assertEquals("Testing cultivation set to Great Martial Master Realm — Stage 1", last());
        assertEquals(3, data().realmIndex());
        // Brigadier rejects 99 before the command runs, so the realm stays 3.
        Host.chat("/cultivation realm 99");
        assertTrue(last().contains("Integer must not be more than 10"), last());
        assertEquals(3, data().realmIndex());
        Host.chat("/cultivation ki 5");
        assertEquals(5, data().ki());
        Host.chat("/cultivation add 1");
        // Adding Integer.MAX_VALUE on top of 1 would overflow an int; the test expects cultivation
        // to stop at cultivationRequired.
        Host.chat("/cultivation add 2147483647");
        assertEquals(data().cultivationRequired(), data().cultivation());
    }

    @Test
    void plainPlayerMayReadButNotSet() {
        Host.boot();
        Host.setPermissionLevel(0);
        Host.chat("/cultivation info");
        assertTrue(last().startsWith(data().realm().displayName() + " — Stage "), last());
        int ki = data().ki();
        Host.chat("/cultivation ki 1");
        // At level 0 the setter does not parse, so Brigadier reports an incorrect argument and Ki
        // is unchanged.
        assertTrue(last().startsWith("Incorrect argument for command"), last());
        assertEquals(ki, data().ki());
    }
}
