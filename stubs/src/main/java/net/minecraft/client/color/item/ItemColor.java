// Stand-in for Minecraft's ItemColor (net.minecraft.client.color.item): per-layer tint of an item stack.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
