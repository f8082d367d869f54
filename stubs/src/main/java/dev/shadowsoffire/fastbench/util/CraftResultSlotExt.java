// Stand-in for FastWorkbench's CraftResultSlotExt (dev.shadowsoffire.fastbench.util): its crafting result slot.
package dev.shadowsoffire.fastbench.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

public class CraftResultSlotExt extends ResultSlot {
    public CraftResultSlotExt(Player player, CraftingInventoryExt grid, ResultContainer result, int slot, int x, int y) {
        super(player, grid, result, slot, x, y);
    }

    @Override
    public ItemStack getItem() {
        return super.getItem();
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        super.onTake(player, stack);
    }
}
