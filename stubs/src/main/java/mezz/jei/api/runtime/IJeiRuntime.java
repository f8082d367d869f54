// Stand-in for JEI's IJeiRuntime (mezz.jei.api.runtime): JEI once it is running.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();
    IJeiHelpers getJeiHelpers();
}
