// Stand-in for Patchouli's GuiBookEntry (vazkii.patchouli.client.book.gui): an open entry; draws its name and its pages, one after another.
package vazkii.patchouli.client.book.gui;

import net.minecraft.client.gui.GuiGraphics;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.common.book.Book;

public class GuiBookEntry extends GuiBook {
    private final BookEntry entry;

    public GuiBookEntry(Book book, BookEntry entry) {
        super(book);
        this.entry = entry;
    }

    @Override
    protected void init() {
        for (BookPage page : entry.getPages()) page.onDisplayed(this, 0, 0);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawCenteredStringNoShadow(graphics, entry.getName().getVisualOrderText(), 58, 0, 0x333333);
        // Every page is drawn at once here, whereas Patchouli's GuiBookEntry shows one spread of
        // two pages.
        for (BookPage page : entry.getPages()) page.render(graphics, mouseX, mouseY, partialTick);
    }
}
