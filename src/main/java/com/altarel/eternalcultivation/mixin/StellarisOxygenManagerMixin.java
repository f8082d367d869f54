package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.effect.SurvivalTechniqueEffects;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a player who knows {@link TechniqueDefinition#STELLAR_VOID_BREATHING_SCRIPTURE} always
 * breathe in Stellaris's oxygen checks. The string-targeted {@link Pseudo} Mixin with
 * {@code remap = false} is skipped when Stellaris is absent.
 */
@Pseudo
@Mixin(targets = "com.st0x0ef.stellaris.common.oxygen.DimensionOxygenManager", remap = false)
public abstract class StellarisOxygenManagerMixin {

    /**
     * Runs at HEAD and forces true only for players who know the technique. Any other entity, or a
     * player without the technique, falls through to Stellaris's own oxygen check.
     */
    @Inject(method = "breath", at = @At("HEAD"), cancellable = true, remap = false)
    private void eternalCultivation$breatheInSpace(LivingEntity entity, CallbackInfoReturnable<Boolean> callback) {
        if (entity instanceof Player player
            && SurvivalTechniqueEffects.hasTechnique(player, TechniqueDefinition.STELLAR_VOID_BREATHING_SCRIPTURE)) {
            callback.setReturnValue(true);
        }
    }
}
