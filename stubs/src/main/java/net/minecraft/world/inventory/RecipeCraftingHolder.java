// Stand-in for Minecraft's RecipeCraftingHolder (net.minecraft.world.inventory): remembers the last recipe used.
package net.minecraft.world.inventory;

import net.minecraft.world.item.crafting.RecipeHolder;

public interface RecipeCraftingHolder {
    void setRecipeUsed(RecipeHolder<?> recipe);

    RecipeHolder<?> getRecipeUsed();
}
