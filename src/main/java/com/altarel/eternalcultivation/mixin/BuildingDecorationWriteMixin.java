/*
 * Before any block write into a world-generation region, asks BuildingDecorationGuard whether that
 * position in this region is protected. If it is, the write is cancelled and reports false, so the
 * existing block stays and the caller sees a failed placement.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.sect.BuildingDecorationGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldGenRegion.class)
public abstract class BuildingDecorationWriteMixin {
	@Inject(method = "setBlock", at = @At("HEAD"), cancellable = true)
	private void eternalCultivation$preserveBuilding(BlockPos pos, BlockState state, int flags, int recursionLeft,
			CallbackInfoReturnable<Boolean> result) {
		if (BuildingDecorationGuard.protects((WorldGenRegion) (Object) this, pos)) {
			result.setReturnValue(false);
		}
	}
}
