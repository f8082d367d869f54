// Stand-in for Patchouli's GuiBook (vazkii.patchouli.client.book.gui): the open book screen; draws headings and keeps a tooltip.
package vazkii.patchouli.client.book.gui;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import vazkii.patchouli.common.book.Book;

public class GuiBook {
    public final Book book;
    private List<Component> tooltip = List.of();

    public GuiBook(Book book) { this.book = book; }

    public void drawCenteredStringNoShadow(GuiGraphics graphics, FormattedCharSequence s, int x, int y, int color) {
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, s, x - font.width(s) / 2, y, color, false);
    }

    public void drawCenteredStringNoShadow(GuiGraphics graphics, String s, int x, int y, int color) {
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, s, x - font.width(s) / 2, y, color, false);
    }

    public void setTooltip(Component... tooltip) { this.tooltip = List.of(tooltip); }

    public void setTooltip(List<Component> tooltip) { this.tooltip = List.copyOf(tooltip); }

    public List<Component> getTooltip() { return tooltip; }
}
