/*
 * Client-side driver for the meditation pose. Each tick it compares every loaded player's
 * meditating flag from ClientMeditationAnimationState with the ids it has already started the
 * lotus clip on. It then starts or fades the clip on a per-player layer registered at priority 50.
 * After a stop, the id stays in FADING for 8 ticks, so foldedLegs keeps reporting true while the
 * 8-tick fade-out plays. All tracking is keyed by entity id and is wiped whenever the client level
 * changes or is absent.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.EternalCultivation;
import com.altarel.eternalcultivation.network.ClientMeditationAnimationState;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Plays the lotus-meditation clip on loaded players whose meditation state is set,
 * fading it out again when they stop meditating.
 */
public final class ClientMeditationAnimator {
    private static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "meditation_layer");

    private static final ResourceLocation LOTUS_ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "eternal_cultivation",
            "lotus_meditation"
    );
    /**
     * Ids whose layer currently plays the lotus clip.
     */
    private static final Set<Integer> ACTIVE = new HashSet<>();
    /**
     * Id mapped to the number of ticks left in its fade-out.
     */
    private static final Map<Integer, Integer> FADING = new HashMap<>();
    private static ClientLevel currentLevel;

    /** True while the player meditates or the meditation pose is still fading out. */
    public static boolean foldedLegs(int id) {
        return ClientMeditationAnimationState.isMeditating(id) || FADING.containsKey(id);
    }

    private ClientMeditationAnimator() {
    }

    public static void registerLayer() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LAYER_ID,
                50,
                player -> new ModifierLayer<>()
        );
    }

    public static void tick(Minecraft minecraft) {
        // Entity ids belong to one level, so on a level switch all tracking and the shared state
        // are cleared before any old id can match a new entity.
        if (currentLevel != minecraft.level) {
            currentLevel = minecraft.level;
            ACTIVE.clear();
            FADING.clear();
            ClientMeditationAnimationState.clear();
        }
        // While paused nothing advances, so fade countdowns freeze.
        if (minecraft.isPaused()) return;
        if (minecraft.level == null) {
            ACTIVE.clear();
            FADING.clear();
            ClientMeditationAnimationState.clear();
            return;
        }
        Set<Integer> loaded = new HashSet<>();
        // The countdown is decremented before removal, so an entry put at 8 survives the next 7
        // ticks and is removed on the 8th.
        FADING.replaceAll((id, ticks) -> ticks - 1);
        FADING.values().removeIf(ticks -> ticks <= 0);
        for (AbstractClientPlayer player : minecraft.level.players()) {
            int id = player.getId();
            loaded.add(id);
            boolean desired = ClientMeditationAnimationState.isMeditating(id);
            boolean active = ACTIVE.contains(id);
            // Starting drops any leftover fade. If setPose fails, the id stays out of ACTIVE, so
            // the start is retried every tick until both the layer and the clip exist.
            if (desired && !active) {
                FADING.remove(id);
                if (setPose(player, true)) ACTIVE.add(id);
            } else if (!desired && active) {
                // The stop result is ignored; the id always leaves ACTIVE and starts its fade.
                setPose(player, false);
                ACTIVE.remove(id);
                FADING.put(id, 8);
            }
        }
        // Players who leave the list lose their tracking, so a returning player who is still
        // meditating gets the clip started again.
        ACTIVE.removeIf(id -> !loaded.contains(id));
        FADING.keySet().removeIf(id -> !loaded.contains(id));
    }

    private static boolean setPose(AbstractClientPlayer player, boolean meditating) {
        Object value = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER_ID);
        // Without a ModifierLayer under LAYER_ID, for example before registerLayer has run,
        // nothing is applied and false is returned.
        if (!(value instanceof ModifierLayer<?> rawLayer)) return false;
        @SuppressWarnings("unchecked")
        ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>) rawLayer;
        if (!meditating) {
            // A null animation fades the current clip out over 8 ticks.
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(8, Ease.INOUTSINE),
                    null
            );
            return true;
        }
        IPlayable animation = PlayerAnimationRegistry.getAnimation(LOTUS_ANIMATION);
        if (animation == null) {
            EternalCultivation.LOGGER.warn("Lotus meditation animation {} was not loaded", LOTUS_ANIMATION);
            return false;
        }
        layer.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(12, Ease.INOUTSINE),
                animation.playAnimation()
        );
        return true;
    }
}
