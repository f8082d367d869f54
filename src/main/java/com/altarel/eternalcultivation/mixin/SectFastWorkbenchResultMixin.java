/*
 * Gives FastWorkbench's result slot the same player scope for reading its item and for taking it.
 * getItem has no player argument, so the slot's own crafting player, reached through
 * SectCraftingResultOwner, is used as the scope.
 */
package com.altarel.eternalcultivation.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.altarel.eternalcultivation.sect.SectCraftingAccess;
import com.altarel.eternalcultivation.sect.SectCraftingResultOwner;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "dev.shadowsoffire.fastbench.util.CraftResultSlotExt", remap = false)
public abstract class SectFastWorkbenchResultMixin {
	@WrapMethod(method = "getItem")
	private ItemStack eternalCultivation$result(Operation<ItemStack> original) {
		// original::call serves directly as the supplier, so the stack is returned unchanged and
		// only the scope is added.
		return SectCraftingAccess.withPlayer(((SectCraftingResultOwner) this).eternalCultivation$craftingPlayer(),
				original::call);
	}

	@WrapMethod(method = "onTake")
	private void eternalCultivation$take(Player player, ItemStack stack, Operation<Void> original) {
		SectCraftingAccess.withPlayer(player, () -> {
			original.call(player, stack);
			return null;
		});
	}
}
