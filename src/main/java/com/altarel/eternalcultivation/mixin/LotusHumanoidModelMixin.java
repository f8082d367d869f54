/*
 * Adds lotus state to every humanoid model, exposed through LotusModelState: a fold flag, an armor
 * inflation value and a four-slot part array. Each setupAnim recomputes the flag from the
 * meditation animator, and copyPropertiesTo passes it on to the target model. While the flag is
 * set, bodyParts returns the list produced by LotusLegs.replace.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.client.ClientMeditationAnimator;
import com.altarel.eternalcultivation.client.LotusLegs;
import com.altarel.eternalcultivation.client.LotusModelState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(HumanoidModel.class)
public abstract class LotusHumanoidModelMixin implements LotusModelState {
    @Unique private boolean eternal$fold;
    /**
     * Defaults to 0.5, the same value the armor layer gives its inner model; the outer model is
     * set to 1.0.
     */
    @Unique private float eternal$armorInflation = 0.5F;
    /**
     * Allocated once per model; this class only hands the array out through eternal$foldedLegs and
     * never writes to it.
     */
    @Unique private final ModelPart[] eternal$legs = new ModelPart[4];

    @Override public boolean eternal$lotus() { return eternal$fold; }
    @Override public void eternal$lotus(boolean fold) { eternal$fold = fold; }
    @Override public void eternal$inflation(float inflation) { eternal$armorInflation = inflation; }
    @Override public float eternal$inflation() { return eternal$armorInflation; }
    @Override public ModelPart[] eternal$foldedLegs() { return eternal$legs; }

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void eternal$pose(LivingEntity entity, float limbSwing, float swingAmount, float age, float yaw, float pitch, CallbackInfo callback) {
        // The flag is recomputed at the head of every setupAnim. Non-player entities, and players
        // the animator no longer reports as folded, go back to false on the next call.
        eternal$fold = entity instanceof AbstractClientPlayer && ClientMeditationAnimator.foldedLegs(entity.getId());
    }

    /**
     * Runs after the original copy, so the target ends up with this model's fold flag as well as
     * its pose.
     */
    @Inject(method = "copyPropertiesTo(Lnet/minecraft/client/model/HumanoidModel;)V", at = @At("TAIL"))
    private void eternal$copy(HumanoidModel<?> target, CallbackInfo callback) {
        ((LotusModelState) target).eternal$lotus(eternal$fold);
    }

    @Inject(method = "bodyParts", at = @At("RETURN"), cancellable = true)
    private void eternal$parts(CallbackInfoReturnable<Iterable<ModelPart>> callback) {
        // Only the folded case swaps the list; otherwise the original parts are returned as is.
        if (eternal$fold) callback.setReturnValue(LotusLegs.replace((HumanoidModel<?>) (Object) this, callback.getReturnValue()));
    }
}
