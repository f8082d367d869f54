/*
 * Passes every player model's body part list through LotusLegs.replace after the original method
 * returns.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.client.LotusLegs;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerModel.class)
public abstract class LotusPlayerModelMixin {
    @Inject(method = "bodyParts", at = @At("RETURN"), cancellable = true)
    private void eternal$pants(CallbackInfoReturnable<Iterable<ModelPart>> callback) {
        // Unlike the humanoid hook, this one does not check the fold flag, so LotusLegs.replace is
        // called for every player model and is left to decide what to swap.
        callback.setReturnValue(LotusLegs.replace((PlayerModel<?>) (Object) this, callback.getReturnValue()));
    }
}
