/*
 * Adds a per-instance cultivation path to every CraftingInput, read from SectCraftingAccess when
 * each constructor finishes, and exposes it through the SectCraftingInput interface. The value is
 * captured once, so later changes to the current path do not alter an input that already exists.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.sect.SectCraftingAccess;
import com.altarel.eternalcultivation.sect.SectCraftingInput;

import net.minecraft.world.item.crafting.CraftingInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Each new crafting input records the cultivation path in scope when it is created.
 */
@Mixin(CraftingInput.class)
public abstract class SectCraftingInputMixin implements SectCraftingInput {
	@Unique
	private CultivationPath eternalCultivation$path;

	@Inject(method = "<init>", at = @At("RETURN"))
	private void eternalCultivation$captureOath(CallbackInfo callback) {
		// Injecting at constructor return means the path is recorded only after the input's own
		// fields are set.
		eternalCultivation$path = SectCraftingAccess.currentPath();
	}

	@Override
	public CultivationPath eternalCultivation$craftingPath() {
		return eternalCultivation$path;
	}
}
