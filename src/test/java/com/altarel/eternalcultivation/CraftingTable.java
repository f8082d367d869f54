package com.altarel.eternalcultivation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.Host;
import standin.HostMenus;

/** Test support: a player crafting at a crafting table from their own stacks. */
public final class CraftingTable {
    private CraftingTable() {}

    /**
     * Gives the player one of each ingredient, opens the table, puts one of the i-th ingredient into grid slot i (left to right,
     * top to bottom), shift-clicks the result and closes the table; returns what the result slot showed.
     */
    public static Item craft(BlockPos table, Item... ingredients) {
        ServerPlayer player = Host.serverPlayer();
        for (Item ingredient : ingredients) Host.give(new ItemStack(ingredient));
        Host.useBlock(table);
        for (int i = 0; i < ingredients.length; i++) {
            int slot = 0;
            while (!player.getInventory().items.get(slot).is(ingredients[i])) slot++;
            HostMenus.clickSlot(slot < 9 ? 37 + slot : slot + 1, false);
            HostMenus.rightClickSlot(1 + i);
            HostMenus.clickSlot(slot < 9 ? 37 + slot : slot + 1, false);
        }
        Item shown = HostMenus.clientSlots().get(0).getItem();
        HostMenus.clickSlot(0, true);
        Host.closeScreen();
        return shown;
    }
}
