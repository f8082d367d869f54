package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A new player finds the codex in their inventory at first login, and not again at the next. */
class CodexWelcomeGiftTest {
    private static boolean hasCodex() {
        return Host.serverPlayer().getInventory().contains(new ItemStack(ModItems.CULTIVATORS_CODEX.get()));
    }

    @Test
    void codexGivenOnceAtFirstLogin() {
        Host.boot();
        Host.forgetPlayer();
        Host.login();
        assertTrue(hasCodex());
        Host.serverPlayer().getInventory().clearContent(); // the player throws the book away
        Host.logout();
        Host.login();
        assertFalse(hasCodex());
    }
}
