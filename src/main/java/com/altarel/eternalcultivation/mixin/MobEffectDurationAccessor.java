package com.altarel.eternalcultivation.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Allows writing an effect instance's remaining duration directly.
 */
@Mixin(MobEffectInstance.class)
public interface MobEffectDurationAccessor {
	/**
	 * Binds by the field name "duration". If that field is renamed, this accessor fails when the
	 * mixin is applied.
	 */
	@Accessor("duration")
	void eternalCultivation$setDuration(int duration);
}
