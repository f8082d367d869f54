// Stand-in for JEI's IRecipeLayoutBuilder (mezz.jei.api.gui.builder): lays out the slots of one recipe.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    default IRecipeSlotBuilder addInputSlot(int x, int y) { return addSlot(RecipeIngredientRole.INPUT, x, y); }

    default IRecipeSlotBuilder addOutputSlot(int x, int y) { return addSlot(RecipeIngredientRole.OUTPUT, x, y); }

    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);
}
