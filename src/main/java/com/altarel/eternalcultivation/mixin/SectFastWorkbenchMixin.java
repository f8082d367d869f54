/*
 * Applies the same player-scoped crafting rules to FastWorkbench's utility methods, and only when
 * that class is present; remap is off because its names are not game names. Both the preview and
 * the shift-craft run inside SectCraftingAccess.withPlayer. Shift-crafting first checks output
 * slot 0 and returns an empty stack, without calling the original, when the player may not take
 * the result.
 */
package com.altarel.eternalcultivation.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.altarel.eternalcultivation.sect.SectCraftingAccess;

import dev.shadowsoffire.fastbench.util.CraftingInventoryExt;
import dev.shadowsoffire.fastbench.util.FastBenchUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * FastWorkbench's result preview and shift-craft run with the player in scope; shift-crafting
 * yields nothing when the player may not take the result.
 */
@Pseudo
@Mixin(targets = "dev.shadowsoffire.fastbench.util.FastBenchUtil", remap = false)
public abstract class SectFastWorkbenchMixin {
	@WrapMethod(method = "slotChangedCraftingGrid")
	private static void eternalCultivation$preview(Level level, Player player, CraftingInventoryExt input,
			ResultContainer output, Operation<Void> original) {
		SectCraftingAccess.withPlayer(player, () -> {
			original.call(level, player, input, output);
			return null;
		});
	}

	/**
	 * The full descriptor selects this exact handleShiftCraft overload.
	 */
	@WrapMethod(method = "handleShiftCraft(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/inventory/AbstractContainerMenu;Lnet/minecraft/world/inventory/Slot;Ldev/shadowsoffire/fastbench/util/CraftingInventoryExt;Lnet/minecraft/world/inventory/ResultContainer;Ldev/shadowsoffire/fastbench/util/FastBenchUtil$OutputMover;)Lnet/minecraft/world/item/ItemStack;")
	private static ItemStack eternalCultivation$shift(Player player, AbstractContainerMenu menu, Slot slot,
			CraftingInventoryExt input, ResultContainer output, FastBenchUtil.OutputMover mover,
			Operation<ItemStack> original) {
		// The mayTake check itself also runs inside the player scope, so it is evaluated in the
		// same context as the craft.
		return SectCraftingAccess.withPlayer(player,
				() -> SectCraftingAccess.mayTake(player, output.getItem(0)) ? original.call(player, menu, slot, input,
						output, mover) : ItemStack.EMPTY);
	}
}
