// Stand-in for Patchouli's Book (vazkii.patchouli.common.book): a loaded book with its id, name and client contents.
package vazkii.patchouli.common.book;

import net.minecraft.resources.ResourceLocation;
import vazkii.patchouli.client.book.BookContents;

public class Book {
    public final ResourceLocation id;
    /** The book's display name (book.json "name"). */
    public String name;
    private BookContents contents;

    public Book(ResourceLocation id) {
        this.id = id;
        this.name = id.toString();
    }

    public BookContents getContents() { return contents; }

    public void setContents(BookContents contents) { this.contents = contents; }
}
