// Stand-in for Patchouli's BookContentsBuilder (vazkii.patchouli.client.book): loads a book's entries and collects which entry explains which stack.
package vazkii.patchouli.client.book;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import vazkii.patchouli.common.book.Book;

public class BookContentsBuilder {
    public record Relevant(BookEntry entry, ItemStack stack, int page) {}

    public final List<Relevant> recipeMappings = new ArrayList<>();

    /** The book's contents from its entry files (by entry id), each entry built in the level; a failing file makes the contents errored. */
    public BookContents build(Level level, Book book, Map<ResourceLocation, JsonObject> entryFiles) {
        BookContents contents = new BookContents();
        try {
            entryFiles.forEach((id, json) -> {
                BookEntry entry = new BookEntry(id, book, json);
                entry.build(level, this);
                contents.entries.put(id, entry);
            });
        } catch (RuntimeException e) {
            contents.setException(e);
        }
        return contents;
    }
}
