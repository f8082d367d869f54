// Stand-in for JEI's IRecipesGui (mezz.jei.api.runtime): the recipe browser screen.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);
}
