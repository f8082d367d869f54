/*
 * After each armor layer is constructed, stores an inflation value on its inner and outer models.
 * The casts rely on LotusHumanoidModelMixin making every HumanoidModel implement LotusModelState.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.client.LotusModelState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidArmorLayer.class)
public abstract class LotusArmorLayerMixin {
    /**
     * Both models are final fields of the layer, so the values set once at construction stay with
     * those instances.
     */
    @Shadow @Final private HumanoidModel<?> innerModel;
    @Shadow @Final private HumanoidModel<?> outerModel;

    // The inner armor model gets a smaller inflation than the outer one.
    @Inject(method = "<init>", at = @At("TAIL"))
    private void eternal$armor(CallbackInfo callback) {
        ((LotusModelState) innerModel).eternal$inflation(0.5F);
        ((LotusModelState) outerModel).eternal$inflation(1.0F);
    }
}
