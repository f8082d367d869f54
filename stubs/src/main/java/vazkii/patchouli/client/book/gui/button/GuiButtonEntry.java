// Stand-in for Patchouli's GuiButtonEntry (vazkii.patchouli.client.book.gui.button): an entry's button in a book screen.
package vazkii.patchouli.client.book.gui.button;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.gui.GuiBook;

public class GuiButtonEntry extends Button {
    private final GuiBook parent;
    private final BookEntry entry;

    public GuiButtonEntry(GuiBook parent, int x, int y, BookEntry entry, Component name, OnPress onPress) {
        super(x, y, 116, 10, name, onPress, DEFAULT_NARRATION);
        this.parent = parent;
        this.entry = entry;
    }

    public BookEntry getEntry() { return entry; }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the name is drawn in this stub; Patchouli's entry button also draws the entry's
        // icon beside it.
        graphics.drawString(Minecraft.getInstance().font, getMessage(), getX() + 12, getY(), 0x000000, false);
    }
}
