// Stand-in for JEI's IIngredientType (mezz.jei.api.ingredients): the kind of an ingredient (item stacks, fluids...).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();

    default String getUid() { return getIngredientClass().getName(); }
}
