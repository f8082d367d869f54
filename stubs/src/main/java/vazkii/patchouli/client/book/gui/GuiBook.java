// Stand-in for Patchouli's GuiBook (vazkii.patchouli.client.book.gui): the open book screen; draws its name, its entries' buttons (each opens its entry) and keeps a tooltip.
package vazkii.patchouli.client.book.gui;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.gui.button.GuiButtonEntry;
import vazkii.patchouli.common.book.Book;

public class GuiBook extends Screen {
    public final Book book;
    private List<Component> tooltip = List.of();

    public GuiBook(Book book) {
        super(Component.literal(book.name));
        this.book = book;
    }

    /** One button per entry of the book's contents, under the name, labelled with the entry's name. */
    @Override
    protected void init() {
        int y = 30;
        if (book.getContents() == null) return;
        for (BookEntry entry : book.getContents().entries.values()) {
            addRenderableWidget(new GuiButtonEntry(this, 20, y, entry, entry.getName(), b -> minecraft.setScreen(new GuiBookEntry(book, entry))));
            y += 12;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        tooltip = List.of();
        // Only the name and the buttons are drawn here, whereas Patchouli's GuiBook also draws the
        // book's background texture.
        drawCenteredStringNoShadow(graphics, book.name, 136, 12, 0x333333);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Only the first tooltip line is shown in this stub, while Patchouli's GuiBook draws every
        // line of the tooltip.
        if (!tooltip.isEmpty()) graphics.renderTooltip(font, tooltip.getFirst(), mouseX, mouseY);
    }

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
