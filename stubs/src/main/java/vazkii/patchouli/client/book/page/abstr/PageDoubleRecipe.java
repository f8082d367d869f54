// Stand-in for Patchouli's PageDoubleRecipe (vazkii.patchouli.client.book.page.abstr): a page showing up to two recipes.
package vazkii.patchouli.client.book.page.abstr;

import net.minecraft.client.gui.GuiGraphics;
import vazkii.patchouli.client.book.BookPage;

public abstract class PageDoubleRecipe<T> extends BookPage {
    protected Object recipe1;
    protected Object recipe2;

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (recipe1 != null) graphics.drawString(fontRenderer, String.valueOf(recipe1), 5, 4, 0x000000, false);
        if (recipe2 != null) graphics.drawString(fontRenderer, String.valueOf(recipe2), 5, 78, 0x000000, false);
    }
}
