/*
 * Client-side driver for technique cast clips. Each tick it advances
 * ClientTechniqueAnimationState, then compares each loaded player's wanted animation kind and cast
 * sequence with what it last applied. On any difference it replaces the clip on a per-player layer
 * registered at priority 100. A change in sequence alone restarts the same kind, so repeated casts
 * replay, while kind 0 fades the layer out. Tracking is keyed by entity id and cleared when the
 * level changes.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.EternalCultivation;
import com.altarel.eternalcultivation.network.ClientTechniqueAnimationState;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IActualAnimation;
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
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Plays technique cast animations on loaded players, restarting the clip whenever the
 * animation kind or cast sequence changes and using a moving variant while moving or airborne.
 */
public final class ClientTechniqueAnimator {
    private static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "combat_technique_layer");

    /**
     * Last kind applied per id; a missing entry means 0.
     */
    private static final Map<Integer, Integer> ACTIVE_KIND = new HashMap<>();
    /**
     * Cast sequence that was current when that kind was applied; a missing entry means 0.
     */
    private static final Map<Integer, Integer> ACTIVE_SEQUENCE = new HashMap<>();
    /**
     * Compared by identity only, so any new level object resets tracking.
     */
    private static Object activeLevel;

    private ClientTechniqueAnimator() {
    }

    public static void registerLayer() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER_ID, 100, player -> new ModifierLayer<>());
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.level != activeLevel) {
            ACTIVE_KIND.clear();
            ACTIVE_SEQUENCE.clear();
            ClientTechniqueAnimationState.clear();
            activeLevel = minecraft.level;
        }
        if (minecraft.isPaused()) return;
        // The shared state advances before it is read, even when there is no level.
        ClientTechniqueAnimationState.tick();
        if (minecraft.level == null) {
            ACTIVE_KIND.clear();
            ClientTechniqueAnimationState.clear();
            return;
        }
        Set<Integer> loaded = new HashSet<>();
        for (AbstractClientPlayer player : minecraft.level.players()) {
            int id = player.getId();
            loaded.add(id);
            int desired = ClientTechniqueAnimationState.animationKind(id);
            // Both defaults are 0, so a player never animated, who wants kind 0 at sequence 0,
            // causes no call.
            int active = ACTIVE_KIND.getOrDefault(id, 0);
            int sequence = ClientTechniqueAnimationState.sequence(id);
            // Example: kind 3 was applied at sequence 5. A new cast of kind 3 at sequence 6
            // differs only in sequence and restarts the clip.
            if (desired != active || sequence != ACTIVE_SEQUENCE.getOrDefault(id, 0)) {
                // On failure both maps stay unchanged, so the mismatch persists and the call is
                // retried next tick.
                if (setAnimation(player, desired)) {
                    if (desired == 0) {
                        // Removing both entries puts the player back on the 0 and 0 defaults,
                        // which match an idle state.
                        ACTIVE_KIND.remove(id);
                        ACTIVE_SEQUENCE.remove(id);
                    } else {
                        ACTIVE_KIND.put(id, desired);
                        ACTIVE_SEQUENCE.put(id, sequence);
                    }
                }
            }
        }
        // Drops tracking for players no longer in the level list.
        ACTIVE_KIND.keySet().removeIf(id -> !loaded.contains(id));
        ACTIVE_SEQUENCE.keySet().removeIf(id -> !loaded.contains(id));
    }

    private static boolean setAnimation(AbstractClientPlayer player, int animationKind) {
        Object value = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER_ID);
        if (!(value instanceof ModifierLayer<?> rawLayer)) return false;
        @SuppressWarnings("unchecked")
        ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>) rawLayer;
        if (animationKind == 0) {
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(4, Ease.OUTSINE),
                    null
            );
            return true;
        }
        // Moving means a squared horizontal speed above 0.0025 (0.05 blocks per tick) or being off
        // the ground. It is checked only when a clip starts, not while it plays.
        boolean moving = player.getDeltaMovement().horizontalDistanceSqr() > 0.0025D
                || !player.onGround();
        // The moving variant appends "_moving" to the choreography clip name. If either clip is
        // absent, a warning is logged and the attempt repeats each tick.
        ResourceLocation clipId = ResourceLocation.fromNamespaceAndPath(
                "eternal_cultivation",
                TechniqueChoreography.clip(animationKind) + (moving ? "_moving" : "")
        );
        IPlayable animation = PlayerAnimationRegistry.getAnimation(clipId);
        if (animation == null) {
            EternalCultivation.LOGGER.warn("Technique animation {} was not loaded", clipId);
            return false;
        }
        IActualAnimation<? extends IActualAnimation<?>> playing = animation.playAnimation();
        // In first person the clip shows on the third-person model, with all four
        // FirstPersonConfiguration flags turned on.
        playing.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        playing.setFirstPersonConfiguration(new FirstPersonConfiguration(true, true, true, true));
        // Fades in over 2 ticks, faster than the 4-tick fade-out used for kind 0.
        layer.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(2, Ease.OUTSINE),
                playing
        );
        return true;
    }
}
