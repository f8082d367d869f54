// Stand-in for JEI's IRecipeSlotView (mezz.jei.api.gui.ingredient): a laid-out slot and what it shows.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import java.util.Optional;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();
    List<ItemStack> getItemStacks();

    default Optional<ItemStack> getDisplayedItemStack() { return getItemStacks().stream().findFirst(); }
    default boolean isEmpty() { return getItemStacks().isEmpty(); }
}
