/*
 * Wraps each placed-feature placement in a feature scope on BuildingDecorationGuard, opened with
 * the placement's level before the original call and closed in finally. The scope is therefore
 * left even when placement throws, which keeps the guard's feature tracking balanced.
 */
package com.altarel.eternalcultivation.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.altarel.eternalcultivation.sect.BuildingDecorationGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PlacedFeature.class)
public abstract class BuildingDecorationFeatureMixin {
	@WrapMethod(method = "placeWithContext")
	private boolean eternalCultivation$featureOnly(PlacementContext context, RandomSource random, BlockPos origin,
			Operation<Boolean> original) {
		var scope = BuildingDecorationGuard.enterFeature(context.getLevel());
		try {
			return original.call(context, random, origin);
		} finally {
			BuildingDecorationGuard.leaveFeature(scope);
		}
	}
}
