// Stand-in for Minecraft's CraftingInput (net.minecraft.world.item.crafting): a crafting grid trimmed to its non-empty area.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        int count = 0;
        for (ItemStack stack : items) if (!stack.isEmpty()) count++;
        this.ingredientCount = count;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    /** Trims the grid to the bounding box of its non-empty stacks and remembers the offset. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        if (width == 0 || height == 0) return Positioned.EMPTY;
        int left = width - 1, right = 0, top = height - 1, bottom = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!items.get(x + y * width).isEmpty()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        int trimmedWidth = right - left + 1;
        int trimmedHeight = bottom - top + 1;
        if (trimmedWidth <= 0 || trimmedHeight <= 0) return Positioned.EMPTY;
        if (trimmedWidth == width && trimmedHeight == height) {
            // List.copyOf gives this input its own unmodifiable copy of the grid, so later changes
            // to the caller's list never reach it; Minecraft passes the caller's list through
            // uncopied in this case.
            return new Positioned(new CraftingInput(width, height, List.copyOf(items)), left, top);
        }
        List<ItemStack> trimmed = new ArrayList<>(trimmedWidth * trimmedHeight);
        for (int y = 0; y < trimmedHeight; y++)
            for (int x = 0; x < trimmedWidth; x++)
                trimmed.add(items.get(x + left + (y + top) * width));
        return new Positioned(new CraftingInput(trimmedWidth, trimmedHeight, List.copyOf(trimmed)), left, top);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return ingredientCount == 0;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<ItemStack> items() {
        return items;
    }

    public int ingredientCount() {
        return ingredientCount;
    }

    @Override
    public String toString() {
        return "CraftingInput[" + width + "x" + height + " " + items + "]";
    }

    public record Positioned(CraftingInput input, int left, int top) {
        public static final Positioned EMPTY = new Positioned(CraftingInput.EMPTY, 0, 0);
    }
}
