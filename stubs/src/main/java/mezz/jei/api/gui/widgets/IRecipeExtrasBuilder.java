// Stand-in for JEI's IRecipeExtrasBuilder (mezz.jei.api.gui.widgets): adds widgets to a recipe layout.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.drawable.IDrawable;

public interface IRecipeExtrasBuilder {
    void addDrawable(IDrawable drawable, int xPos, int yPos);
}
