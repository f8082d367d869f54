/*
 * Hooks Vampirism's per-player sun damage handling. It finds the player the vampire data belongs
 * to by calling getRepresentingPlayer reflectively and caches the Method. If that player knows the
 * Eclipse Walking Scripture, the exposure counter is cleared and the handler is skipped.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.integration.vampirism.VampirismCultivationCompatibility;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents sunlight damage for cultivators taught the Eclipse Walking Scripture. Uses a
 * string-targeted {@link Pseudo} Mixin so it is skipped when Vampirism is absent.
 */
@Pseudo
@Mixin(targets = "de.teamlapen.vampirism.entity.player.vampire.VampirePlayer", remap = false)
public abstract class VampireSunDamageMixin {

    /**
     * Vampirism's running count of ticks spent in sunlight.
     */
    @Shadow(remap = false) private int ticksInSun;

    @Inject(method = "handleSunDamage(Z)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void eternalCultivation$preventSunDamage(boolean remote, CallbackInfo callback) {
        Player player = eternalCultivation$getRepresentingPlayer();
        // A null player means the reflective lookup failed, so Vampirism's handling runs normally.
        if (player == null) {
            return;
        }

        if (VampirismCultivationCompatibility.hasTechnique(
            player, TechniqueDefinition.ECLIPSE_WALKING_SCRIPTURE)) {
            // Clearing the counter keeps earlier exposure from carrying over while sun handling is
            // skipped.
            ticksInSun = 0;
            callback.cancel();
        }
    }

    /**
     * One cache is shared by all instances. It is volatile so a Method stored by one thread is
     * seen by others, and a race only repeats an equivalent lookup.
     */
    @Unique private static volatile Method eternalCultivation$playerGetter;

    @Unique
    private Player eternalCultivation$getRepresentingPlayer() {
        try {
            Method getter = eternalCultivation$playerGetter;
            if (getter == null) {
                // getMethod finds public, no-argument methods, including inherited ones.
                getter = getClass().getMethod("getRepresentingPlayer");
                eternalCultivation$playerGetter = getter;
            }
            return (Player) getter.invoke(this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Any reflection failure yields null instead of propagating, so sun damage proceeds
            // unchanged.
            return null;
        }
    }
}
