/*
 * Keeps untamed, living dragons in the lostcities:lostcity dimension awake and free to move by
 * injecting at the start of the target dragon class's wake check and movement check. Both
 * injections share one guard, and the mixin applies only when that class is present.
 */
package com.altarel.eternalcultivation.mixin;

import net.minecraft.world.entity.TamableAnimal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.alexthe666.iceandfire.entity.EntityDragonBase", remap = false)
public abstract class LostCitiesDragonWakeMixin {
    @Shadow
    public float sleepProgress;

    @Shadow
    public abstract boolean isModelDead();

    @Shadow
    public abstract void setSleeping(boolean sleeping);

    /**
     * True only for an untamed, living dragon whose model is not dead and whose dimension id is
     * exactly "lostcities:lostcity".
     */
    private boolean eternalCultivation$isLivingWildLostCitiesDragon() {
        TamableAnimal dragon = (TamableAnimal) (Object) this;
        return !dragon.isTame()
                && dragon.isAlive()
                && !this.isModelDead()
                && dragon.level().dimension().location().toString().equals("lostcities:lostcity");
    }

    @SuppressWarnings("MixinAnnotationTarget")
    @Inject(method = "isTimeToWake", at = @At("HEAD"), cancellable = true, remap = false)
    private void eternalCultivation$wakeInEternalNight(CallbackInfoReturnable<Boolean> callback) {
        if (eternalCultivation$isLivingWildLostCitiesDragon()) {
            // Setting a return value at HEAD cancels the rest of isTimeToWake, so its own wake
            // logic is skipped.
            callback.setReturnValue(true);
        }
    }

    /**
     * Not cancellable, so canMove still computes its own result, after sitting and sleeping have
     * been cleared.
     */
    @SuppressWarnings("MixinAnnotationTarget")
    @Inject(method = "canMove", at = @At("HEAD"), remap = false)
    private void eternalCultivation$releaseGeneratedDragon(CallbackInfoReturnable<Boolean> callback) {
        if (eternalCultivation$isLivingWildLostCitiesDragon()) {
            ((TamableAnimal) (Object) this).setOrderedToSit(false);
            this.setSleeping(false);
            this.sleepProgress = 0.0F;
        }
    }
}
