// Stand-in for Patchouli's BookPage (vazkii.patchouli.client.book): one page of an entry; fields filled when the page is built and shown.
package vazkii.patchouli.client.book;

import com.google.gson.JsonObject;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.Level;
import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.common.book.Book;

public abstract class BookPage {
    public transient Book book;
    public transient BookEntry entry;
    public transient GuiBook parent;
    public transient Font fontRenderer;
    public transient JsonObject sourceObject;
    public transient int pageNum;

    public void build(Level level, BookEntry entry, BookContentsBuilder builder, int pageNum) {
        this.book = entry.getBook();
        this.entry = entry;
        this.pageNum = pageNum;
    }

    /**
     * The left and top arguments are ignored in this stub, while Patchouli's BookPage keeps them
     * as the page's position on screen.
     */
    public void onDisplayed(GuiBook parent, int left, int top) {
        this.parent = parent;
        this.book = parent.book;
        this.fontRenderer = Minecraft.getInstance().font;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
