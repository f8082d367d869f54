// Stand-in for Patchouli's BookContents (vazkii.patchouli.client.book): a book's entries, or a load error.
package vazkii.patchouli.client.book;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class BookContents {
    public final Map<ResourceLocation, BookEntry> entries = new LinkedHashMap<>();
    private Exception exception;

    public boolean isErrored() { return exception != null; }
    public Exception getException() { return exception; }
    public void setException(Exception exception) { this.exception = exception; }
}
