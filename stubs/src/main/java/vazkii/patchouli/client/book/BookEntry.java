// Stand-in for Patchouli's BookEntry (vazkii.patchouli.client.book): one entry of a book, its name and its pages.
package vazkii.patchouli.client.book;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import vazkii.patchouli.client.book.page.PageCrafting;
import vazkii.patchouli.client.book.page.PageText;
import vazkii.patchouli.common.book.Book;

public class BookEntry {
    /** The page types the shipped books use, by their "type". */
    private static final Map<String, Supplier<BookPage>> PAGE_TYPES = Map.of("patchouli:text", PageText::new, "patchouli:crafting", PageCrafting::new);
    private final ResourceLocation id;
    private final Book book;
    private final Component name;
    private final List<BookPage> pages = new ArrayList<>();

    /** An entry file: its "name" and its "pages", each made from its "type" and keeping its JSON object. */
    public BookEntry(ResourceLocation id, Book book, JsonObject json) {
        this.id = id;
        this.book = book;
        this.name = Component.literal(json.get("name").getAsString());
        for (JsonElement element : json.getAsJsonArray("pages")) {
            JsonObject source = element.getAsJsonObject();
            Supplier<BookPage> type = PAGE_TYPES.get(source.get("type").getAsString());
            if (type == null) throw new IllegalArgumentException("Unknown page type " + source.get("type") + " in " + id);
            BookPage page = type.get();
            page.sourceObject = source;
            pages.add(page);
        }
    }

    public ResourceLocation getId() { return id; }

    public Book getBook() { return book; }

    public Component getName() { return name; }

    public List<BookPage> getPages() { return pages; }

    /** Builds each page in order (a recipe page looks up its recipes in the level). */
    public void build(Level level, BookContentsBuilder builder) {
        for (int i = 0; i < pages.size(); i++) pages.get(i).build(level, this, builder, i);
    }

    /** Marks the stack as explained by this entry on the given page. */
    public void addRelevantStack(BookContentsBuilder builder, ItemStack stack, int page) {
        if (!stack.isEmpty()) builder.recipeMappings.add(new BookContentsBuilder.Relevant(this, stack, page));
    }
}
