// Stand-in for JEI's IRecipeRegistration (mezz.jei.api.registration): where plugins add recipes and info pages.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public interface IRecipeRegistration {
    IJeiHelpers getJeiHelpers();
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
    void addIngredientInfo(ItemLike ingredient, Component... descriptionComponents);
}
