/*
 * Checks the weapon key C. At realm 3, with Threefold Sword Art equipped, 500 Ki and a netherite
 * sword, C releases the art and hurts a zombie five blocks ahead within 40 ticks. With an empty
 * hand after a reset, C is refused with a message naming the weapon kinds.
 */
package com.altarel.eternalcultivation.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** C with a sword (vanilla tag minecraft:swords) and a sword art equipped sends sword flights that hit a zombie in their path. */
class WeaponArtsTest {
    @AfterEach
    void reset() {
        Arts.reset();
    }

    @Test
    void cWithSwordHitsZombieAlongFlight() {
        Arts.learnAll(3);
        Arts.library("Sword");
        Host.clickButton("Threefold Sword Art");
        Arts.closeScreens();
        Host.chat("/cultivation ki 500");
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(Items.NETHERITE_SWORD));
        // The zombie stands five blocks south, along the facing that Arts.reset leaves, so the
        // flight passes through it.
        Zombie zombie = Host.spawn(EntityType.ZOMBIE, Host.serverPlayer().getX(), 65, Host.serverPlayer().getZ() + 5);
        Host.pressKey("C");
        Host.tick(1);
        assertEquals("Threefold Sword Art • 80 Ki • released", Host.actionBar());
        Host.tick(40);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "zombie health " + zombie.getHealth());
    }

    @Test
    void cWithoutWeaponIsRefused() {
        // This test calls reset itself, so it starts with an empty hand whatever ran before it.
        Arts.reset();
        Host.pressKey("C");
        Host.tick(1);
        assertEquals("Hold a sword, saber/heavy blade, or spear/trident before pressing the weapon-technique key.", Host.actionBar());
    }
}
