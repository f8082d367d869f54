// Stand-in for Patchouli's PatchouliAPI (vazkii.patchouli.api): access to the API; opening a book records it and shows its GuiBook.
package vazkii.patchouli.api;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;

public final class PatchouliAPI {
    private static IPatchouliAPI instance = new IPatchouliAPI() {
        private ResourceLocation open;

        @Override
        public void openBookGUI(ResourceLocation book) {
            // The id is kept even when no book is registered under it and no screen opens, and it
            // is never cleared. Patchouli instead reports the book of the screen that is open.
            open = book;
            Book loaded = BookRegistry.INSTANCE.books.get(book);
            if (loaded != null) Minecraft.getInstance().setScreen(new GuiBook(loaded));
        }

        @Override public ResourceLocation getOpenBookGui() { return open; }
    };

    private PatchouliAPI() {}

    public static IPatchouliAPI get() { return instance; }

    public static void set(IPatchouliAPI api) { instance = api; }

    public interface IPatchouliAPI {
        void openBookGUI(ResourceLocation book);

        ResourceLocation getOpenBookGui();
    }
}
