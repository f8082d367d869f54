// Stand-in for the client's language loading: every assets/<namespace>/lang/en_us.json in the mod's resources fills the translations that components resolve with.
package standin;

import net.minecraft.network.chat.contents.TranslatableContents;

public final class HostLanguage {
    private HostLanguage() {}

    /** Loads the en_us file of each namespace from the resource pack's lang/ folders. */
    public static void load(DataPack assets) {
        assets.entries("lang").forEach((id, json) -> {
            if (id.getPath().equals("en_us")) json.getAsJsonObject().entrySet()
                    .forEach(e -> TranslatableContents.TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
        });
    }
}
