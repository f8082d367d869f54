// Stand-in for Minecraft's ContainerListener (net.minecraft.world.inventory): told when a menu's slots or data change.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slotIndex, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int dataIndex, int value);
}
