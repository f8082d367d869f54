/*
 * Teaches every art, starts meditation from the menu and checks that the aura entry reached the
 * client, that the renderer drew it for one player and that the lotus clip plays. It then stops
 * meditating and checks that Z starts the fist clip.
 */
package com.altarel.eternalcultivation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.effect.KiAuraProfile;
import com.altarel.eternalcultivation.network.ClientKiAuraState;
import com.altarel.eternalcultivation.technique.Arts;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** A meditating player's aura reaches ClientKiAuraState and KiAuraRenderer draws it; the lotus and fist clips play on the animation layers. */
class KiAuraAndAnimationTest {
    /**
     * Runs after each test whether it passed or failed, undoing the Arts setup.
     */
    @AfterEach
    void reset() {
        Arts.reset();
    }

    /**
     * Reads the player's animation layer registered as eternal_cultivation:layer. It returns the
     * name of the keyframe clip playing there, or null when nothing, or a non-keyframe animation,
     * is playing.
     */
    private static String clip(String layer) {
        LocalPlayer player = Host.clientPlayer();
        var value = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(player)
                .get(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", layer));
        return value.getAnimation() instanceof KeyframeAnimation.Player playing ? playing.getData().getName() : null;
    }

    @Test
    void meditationAuraIsDrawnAndClipsPlay() {
        Arts.learnAll(1);
        Arts.openMenu();
        Host.clickButton("Meditate");
        Arts.closeScreens();
        // Five ticks let the aura state reach the client and be rendered.
        Host.tick(5);
        LocalPlayer player = Host.clientPlayer();
        // The entry is looked up by UUID, entity id and dimension together.
        ClientKiAuraState.Entry aura = ClientKiAuraState.get(player.getUUID(), player.getId(), player.level().dimension().location());
        assertNotNull(aura);
        assertTrue(aura.packet().profile().flag(KiAuraProfile.MEDITATING));
        // Only the local player meditates here, so exactly one player's aura must be drawn, with
        // some quads.
        assertEquals(1, KiAuraRenderer.lastRenderedPlayers());
        assertTrue(KiAuraRenderer.lastQuads() > 0);
        assertEquals("lotus_meditation", clip("meditation_layer"));

        Arts.openMenu();
        Host.clickButton("Stop");
        Arts.closeScreens();
        Host.pressKey("Z");
        // Two ticks after Z, the combat layer must play fist_strike. The action bar text is the
        // failure message.
        Host.tick(2);
        assertEquals("fist_strike", clip("combat_technique_layer"), Host.actionBar());
    }
}
