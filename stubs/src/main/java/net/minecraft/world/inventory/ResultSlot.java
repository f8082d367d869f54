// Stand-in for Minecraft's ResultSlot (net.minecraft.world.inventory): crafting output slot that consumes the grid when taken.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) removeCount += Math.min(amount, getItem().getCount());
        return super.remove(amount);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        removeCount += amount;
        checkTakeAchievements(stack);
    }

    @Override
    protected void onSwapCraft(int amount) {
        removeCount += amount;
    }

    @Override
    protected void checkTakeAchievements(ItemStack stack) {
        // Only resets the count in this stub, unlike Minecraft, which first calls the stack's
        // onCraftedBy with the removed count when it is above zero, fires the crafting event and
        // awards the container's used recipes.
        removeCount = 0;
    }

    public int getRemoveCount() {
        return removeCount;
    }

    /** Uses up one of each grid item and puts the recipe's remainders (e.g. empty buckets) back. */
    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        NonNullList<ItemStack> remainders = getRemainingItems(input, player);
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int gridIndex = x + positioned.left() + (y + positioned.top()) * craftSlots.getWidth();
                ItemStack inGrid = craftSlots.getItem(gridIndex);
                ItemStack remainder = remainders.get(x + y * input.width());
                if (!inGrid.isEmpty()) {
                    craftSlots.removeItem(gridIndex, 1);
                    inGrid = craftSlots.getItem(gridIndex);
                }
                if (!remainder.isEmpty()) {
                    if (inGrid.isEmpty()) {
                        craftSlots.setItem(gridIndex, remainder);
                    } else if (ItemStack.isSameItemSameComponents(inGrid, remainder)) {
                        remainder.grow(inGrid.getCount());
                        craftSlots.setItem(gridIndex, remainder);
                    } else if (!player.addItem(remainder)) {
                        player.drop(remainder, false);
                    }
                }
            }
        }
    }

    private NonNullList<ItemStack> getRemainingItems(CraftingInput input, Player player) {
        return player.level().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, player.level())
                .map(holder -> holder.value().getRemainingItems(input))
                .orElseGet(() -> {
                    NonNullList<ItemStack> plain = NonNullList.withSize(input.size(), ItemStack.EMPTY);
                    for (int i = 0; i < input.size(); i++) plain.set(i, input.getItem(i).getItem().hasCraftingRemainingItem()
                            ? new ItemStack(input.getItem(i).getItem().getCraftingRemainingItem()) : ItemStack.EMPTY);
                    return plain;
                });
    }

    @Override
    public boolean isFake() {
        return true;
    }
}
