/*
 * Restricts taking a crafted result to players allowed by SectCraftingAccess.mayTake, and runs the
 * take handling with that player in scope so any per-player logic inside it can find the player.
 * It also exposes the slot's own player through SectCraftingResultOwner, which
 * SectFastWorkbenchResultMixin casts to in order to find the crafter.
 */
package com.altarel.eternalcultivation.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.altarel.eternalcultivation.sect.SectCraftingAccess;
import com.altarel.eternalcultivation.sect.SectCraftingResultOwner;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Result pickup is allowed only if the player may take the crafted item, and taking the result
 * runs with that player in scope.
 */
@Mixin(ResultSlot.class)
public abstract class SectCraftingResultMixin extends Slot implements SectCraftingResultOwner {
	@Shadow
	@Final
	private Player player;

	@Override
	public Player eternalCultivation$craftingPlayer() {
		return player;
	}

	/**
	 * Exists only so the class compiles against Slot's constructor.
	 */
	private SectCraftingResultMixin(Container container, int slot, int x, int y) {
		super(container, slot, x, y);
	}

	@Override
	public boolean mayPickup(Player player) {
		// The permission check runs first and short-circuits, so the normal pickup rules are
		// consulted only for allowed players.
		return SectCraftingAccess.mayTake(player, this.getItem()) && super.mayPickup(player);
	}

	@WrapMethod(method = "onTake")
	private void eternalCultivation$remainders(Player player, ItemStack stack, Operation<Void> original) {
		SectCraftingAccess.withPlayer(player, () -> {
			original.call(player, stack);
			return null;
		});
	}
}
