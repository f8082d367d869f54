/*
 * Learns every art, lets a zombie strike the player three times, and reads the action bar after
 * each round. The first blow should be reflected and hurt the zombie; the next two should end with
 * the bulwark message.
 */
package com.altarel.eternalcultivation.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.technique.Arts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** With the shield arts known, a zombie's blows are reflected back at it, then the bulwark absorbs the next. */
class ShieldTest {
    @AfterEach
    void reset() {
        Arts.reset();
    }

    @Test
    void zombieBlowsAreReflectedThenAbsorbed() {
        Arts.learnAll(0);
        ServerPlayer player = Host.serverPlayer();
        // The zombie stands one block south of the player at y 65, which is within reach for
        // doHurtTarget.
        Zombie zombie = Host.spawn(EntityType.ZOMBIE, player.getX(), 65, player.getZ() + 1);
        float health = player.getHealth();
        zombie.doHurtTarget(player);
        // One tick lets the action bar show the reflection message.
        Host.tick(1);
        assertEquals("Mirror-Rebound Aegis reflected the attack!", Host.actionBar());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the reflection hurts the zombie");
        zombie.doHurtTarget(player);
        zombie.doHurtTarget(player);
        Host.tick(1);
        assertEquals("Hexagonal Qi Bulwark absorbed the attack!", Host.actionBar());
        // Neither the reflected blow nor the absorbed ones may cost the player any health.
        assertEquals(health, player.getHealth());
    }
}
