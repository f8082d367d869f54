package com.altarel.eternalcultivation.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostGameTests;
import standin.HostMods;

/** The /test runall command runs every @GameTestHolder test on its shipped template; with Vampirism and Stellaris present all pass. */
class GameTestRunTest {
    @Test
    void everyGameTestPasses() {
        HostMods.load("vampirism", "stellaris");
        try {
            Host.chat("/test runall");
            assertEquals("All 8 game tests passed", Host.chatLines().getLast(), HostGameTests.RESULTS.toString());
        } finally {
            HostMods.unload("vampirism", "stellaris");
        }
    }
}
