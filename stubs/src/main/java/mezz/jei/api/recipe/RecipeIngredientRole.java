// Stand-in for JEI's RecipeIngredientRole (mezz.jei.api.recipe): what an ingredient does in a recipe.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole { INPUT, OUTPUT, CATALYST, RENDER_ONLY }
