// Stand-in for FastWorkbench's FastBenchUtil (dev.shadowsoffire.fastbench.util): grid-change result lookup and shift-crafting.
package dev.shadowsoffire.fastbench.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class FastBenchUtil {
    private FastBenchUtil() {}

    /** Puts the result of the grid's crafting recipe (or nothing) in the output. */
    public static void slotChangedCraftingGrid(Level level, Player player, CraftingInventoryExt input, ResultContainer output) {
        if (level.isClientSide()) return;
        ItemStack result = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input.asCraftInput(), level)
                .map(holder -> holder.value().assemble(input.asCraftInput(), level.registryAccess())).orElse(ItemStack.EMPTY);
        output.setItem(0, result);
    }

    /** Crafts as many as fit: moves each result with the mover and takes it from the slot; returns what one craft made. */
    public static ItemStack handleShiftCraft(Player player, AbstractContainerMenu menu, Slot resultSlot, CraftingInventoryExt input,
            ResultContainer output, OutputMover mover) {
        ItemStack first = ItemStack.EMPTY;
        for (int guard = 0; guard < 64 && resultSlot.hasItem(); guard++) {
            ItemStack crafted = resultSlot.getItem().copy();
            if (first.isEmpty()) first = crafted.copy();
            if (!mover.moveItemStackTo(crafted.copy(), 0, menu.slots.size(), true)) break;
            resultSlot.onTake(player, crafted);
            slotChangedCraftingGrid(player.level(), player, input, output);
        }
        return first;
    }

    /** Moves a crafted stack into the player's inventory; returns false if it did not fit. */
    @FunctionalInterface
    public interface OutputMover {
        boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverse);
    }
}
