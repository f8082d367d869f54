// Stand-in for JEI's IFocusFactory (mezz.jei.api.recipe): builds foci.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    /**
     * A default body here; in JEI the runtime supplies the implementation.
     */
    default <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        return new IFocus<>() {
            @Override public RecipeIngredientRole getRole() { return role; }
            @Override public IIngredientType<V> getType() { return ingredientType; }
            @Override public V getValue() { return ingredient; }
        };
    }
}
