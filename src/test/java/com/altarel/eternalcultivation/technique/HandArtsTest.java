/*
 * Covers the Fist library and casting with Z. After learnAll(0), Firefly Fist can be equipped, but
 * the realm-locked Stonebreaker Fist cannot replace it. A Z cast costs 15 Ki, hurts a zombie two
 * blocks ahead, and is refused at 10 Ki.
 */
package com.altarel.eternalcultivation.technique;

import static com.altarel.eternalcultivation.technique.Arts.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Equip a learned fist art in the technique library, then cast it on a zombie with Z. */
class HandArtsTest {
    @AfterEach
    void reset() {
        Arts.reset();
    }

    @Test
    void libraryEquipsLearnedArtButNotRealmLockedOne() {
        Arts.learnAll(0);
        Arts.library("Fist");
        Host.clickButton("Firefly Fist");
        assertTrue(data().isEquipped(TechniqueDefinition.FIREFLY_FIST), Host.actionBar());
        assertTrue(Host.screenText().contains("Firefly Fist\nEQUIPPED"), Host.screenText());
        // Clicking the realm-locked art must leave Firefly Fist equipped rather than switching
        // arts.
        Host.clickButton("Stonebreaker Fist");
        assertTrue(data().isEquipped(TechniqueDefinition.FIREFLY_FIST), "a realm-locked art stays unequipped");
    }

    @Test
    void zPunchesZombieAndTooLittleKiIsRefused() {
        Arts.learnAll(0);
        Arts.library("Fist");
        Host.clickButton("Firefly Fist");
        Arts.closeScreens();
        Zombie zombie = Host.spawn(EntityType.ZOMBIE, Host.serverPlayer().getX(), 65, Host.serverPlayer().getZ() + 2);
        float health = zombie.getHealth();
        Arts.startOfSecond();
        int ki = data().ki();
        Host.pressKey("Z");
        Host.tick(1);
        // With regeneration kept out by startOfSecond, exactly 15 Ki gone after one tick is
        // Firefly Fist's cost.
        assertEquals(ki - 15, data().ki(), Host.actionBar());
        Host.tick(20);
        assertTrue(zombie.getHealth() < health, "zombie health " + zombie.getHealth());
        assertEquals("Firefly Fist • 1 target hit", Host.actionBar());
        // Another 60 ticks pass before the refusal check. At 10 Ki, below the 15 required,
        // pressing Z spends nothing, and the Ki stays at 10.
        Host.tick(60);
        Host.chat("/cultivation ki 10");
        Host.pressKey("Z");
        Host.tick(1);
        assertEquals(10, data().ki());
        assertEquals("Not enough Ki. Firefly Fist requires 15 Ki.", Host.actionBar());
    }
}
