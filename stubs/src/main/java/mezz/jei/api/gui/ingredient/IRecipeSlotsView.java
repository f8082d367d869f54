// Stand-in for JEI's IRecipeSlotsView (mezz.jei.api.gui.ingredient): all slots of a laid-out recipe.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();
}
