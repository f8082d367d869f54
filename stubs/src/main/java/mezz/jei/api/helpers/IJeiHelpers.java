// Stand-in for JEI's IJeiHelpers (mezz.jei.api.helpers): access to JEI's helper objects.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
    IFocusFactory getFocusFactory();
}
