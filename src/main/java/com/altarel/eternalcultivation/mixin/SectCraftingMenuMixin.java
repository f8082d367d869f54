/*
 * Tracks which player is crafting at the vanilla crafting table by running the grid-change preview
 * and the recipe-book check inside SectCraftingAccess.withPlayer. Per-player checks made during
 * those calls can then resolve the player. The shift-click path gets its own head check, because
 * quick-moving the result does not go through result pickup.
 */
package com.altarel.eternalcultivation.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.altarel.eternalcultivation.sect.SectCraftingAccess;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs the crafting table's result preview and recipe-book matching with the menu's player in scope,
 * and blocks shift-clicking a result the player may not take.
 */
@Mixin(CraftingMenu.class)
public abstract class SectCraftingMenuMixin {
	@Shadow
	@Final
	private Player player;

	/**
	 * The static preview receives the player as an argument; the supplier returns null only
	 * because withPlayer expects a value.
	 */
	@WrapMethod(method = "slotChangedCraftingGrid")
	private static void eternalCultivation$preview(AbstractContainerMenu menu, Level level, Player player,
			CraftingContainer input, ResultContainer output, RecipeHolder<CraftingRecipe> recipe,
			Operation<Void> original) {
		SectCraftingAccess.withPlayer(player, () -> {
			original.call(menu, level, player, input, output, recipe);
			return null;
		});
	}

	@WrapMethod(method = "recipeMatches")
	private boolean eternalCultivation$recipeBook(RecipeHolder<CraftingRecipe> recipe, Operation<Boolean> original) {
		// recipeMatches has no player parameter, so the shadowed menu player is used instead.
		return SectCraftingAccess.withPlayer(player, () -> original.call(recipe));
	}

	@Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
	private void eternalCultivation$checkShiftClick(Player player, int slot, CallbackInfoReturnable<ItemStack> callback) {
		// Only slot 0, the result slot, is checked; cancelling with an empty stack means nothing
		// is moved for that click.
		if (slot == 0 && !SectCraftingAccess.mayTake(player, ((CraftingMenu) (Object) this).getSlot(0).getItem())) {
			callback.setReturnValue(ItemStack.EMPTY);
		}
	}
}
