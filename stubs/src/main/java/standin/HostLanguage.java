// Stand-in for the client's language loading: every assets/<namespace>/lang/en_us.json in the mod's resources fills the translations that components resolve with.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class HostLanguage {
    private HostLanguage() {}

    /** Loads the en_us file of each namespace under the class path entry's assets/ folder. */
    public static void load(Path root) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(e -> TranslatableContents.TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
            }
        }
    }
}
