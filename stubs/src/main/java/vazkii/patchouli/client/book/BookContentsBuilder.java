// Stand-in for Patchouli's BookContentsBuilder (vazkii.patchouli.client.book): collects which entry explains which stack while loading.
package vazkii.patchouli.client.book;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class BookContentsBuilder {
    public record Relevant(BookEntry entry, ItemStack stack, int page) {}

    public final List<Relevant> recipeMappings = new ArrayList<>();
}
