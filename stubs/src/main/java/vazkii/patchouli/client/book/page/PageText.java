// Stand-in for Patchouli's PageText (vazkii.patchouli.client.book.page): a page of plain text, wrapped to the page's width.
package vazkii.patchouli.client.book.page;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import vazkii.patchouli.client.book.BookPage;

public class PageText extends BookPage {
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = 0;
        for (FormattedCharSequence line : fontRenderer.split(Component.literal(sourceObject.get("text").getAsString()), 116)) {
            graphics.drawString(fontRenderer, line, 0, y, 0x000000, false);
            y += fontRenderer.lineHeight;
        }
    }
}
