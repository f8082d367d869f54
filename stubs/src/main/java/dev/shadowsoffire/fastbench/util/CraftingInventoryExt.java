// Stand-in for FastWorkbench's CraftingInventoryExt (dev.shadowsoffire.fastbench.util): its crafting grid container.
package dev.shadowsoffire.fastbench.util;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;

public class CraftingInventoryExt extends TransientCraftingContainer {
    public CraftingInventoryExt(AbstractContainerMenu menu, int width, int height) {
        super(menu, width, height);
    }
}
