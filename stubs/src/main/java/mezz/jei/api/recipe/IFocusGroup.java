// Stand-in for JEI's IFocusGroup (mezz.jei.api.recipe): the foci a recipe layout is shown for.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    IFocusGroup EMPTY = List::of;

    List<IFocus<?>> getAllFocuses();

    default boolean isEmpty() { return getAllFocuses().isEmpty(); }
}
