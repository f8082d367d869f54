// Stand-in for Patchouli's BookEntry (vazkii.patchouli.client.book): one entry of a book.
package vazkii.patchouli.client.book;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class BookEntry {
    private final ResourceLocation id;

    public BookEntry(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }

    /** Marks the stack as explained by this entry on the given page. */
    public void addRelevantStack(BookContentsBuilder builder, ItemStack stack, int page) {
        if (!stack.isEmpty()) builder.recipeMappings.add(new BookContentsBuilder.Relevant(this, stack, page));
    }
}
