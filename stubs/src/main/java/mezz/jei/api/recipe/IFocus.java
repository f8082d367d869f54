// Stand-in for JEI's IFocus (mezz.jei.api.recipe): an ingredient looked up in a given role.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocus<V> {
    RecipeIngredientRole getRole();
    IIngredientType<V> getType();
    V getValue();
}
