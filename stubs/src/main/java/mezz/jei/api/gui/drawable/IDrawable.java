// Stand-in for JEI's IDrawable (mezz.jei.api.gui.drawable): something with a size that can be drawn at an offset.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();
    int getHeight();
    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);

    default void draw(GuiGraphics guiGraphics) { draw(guiGraphics, 0, 0); }
}
