// Stand-in for Patchouli's PageDoubleRecipe (vazkii.patchouli.client.book.page.abstr): a page showing up to two recipes, each titled with its output.
package vazkii.patchouli.client.book.page.abstr;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import vazkii.patchouli.client.book.BookPage;

public abstract class PageDoubleRecipe<T> extends BookPage {
    protected Object recipe1;
    protected Object recipe2;

    protected abstract ItemStack getRecipeOutput(Level level, T recipe);

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (recipe1 != null) drawRecipe(graphics, recipe1, 4);
        if (recipe2 != null) drawRecipe(graphics, recipe2, 78);
    }

    @SuppressWarnings("unchecked")
    private void drawRecipe(GuiGraphics graphics, Object recipe, int y) {
        ItemStack output = getRecipeOutput(Minecraft.getInstance().level, (T) recipe);
        // Only the output's name and item are drawn here, whereas Patchouli's recipe pages draw
        // the full recipe.
        parent.drawCenteredStringNoShadow(graphics, output.getHoverName().getVisualOrderText(), 58, y - 4, 0x333333);
        graphics.renderItem(output, 50, y + 20);
    }
}
