// Stand-in for Patchouli's BookRegistry (vazkii.patchouli.common.book): loaded books by id.
package vazkii.patchouli.common.book;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class BookRegistry {
    public static final BookRegistry INSTANCE = new BookRegistry();

    public final Map<ResourceLocation, Book> books = new LinkedHashMap<>();
}
