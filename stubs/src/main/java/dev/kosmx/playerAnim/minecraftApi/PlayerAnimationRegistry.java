// Stand-in for PlayerAnimator's PlayerAnimationRegistry (dev.kosmx.playerAnim.minecraftApi): loaded animation clips by id.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, IPlayable> ANIMATIONS = new ConcurrentHashMap<>();

    private PlayerAnimationRegistry() {}

    /** The clip, or null when none was loaded under that id. */
    public static IPlayable getAnimation(ResourceLocation id) { return ANIMATIONS.get(id); }

    public static void registerAnimation(ResourceLocation id, IPlayable animation) { ANIMATIONS.put(id, animation); }

    public static Map<ResourceLocation, IPlayable> getAnimations() { return Map.copyOf(ANIMATIONS); }

    /**
     * The client resource reload: every assets/<namespace>/player_animation/*.json under the pack root, keyed by
     * namespace and the clip's "name" (lower case, spaces as underscores); its "emote" gives the length and looping.
     */
    public static void reload(Path packRoot) throws IOException {
        // Reads one pack folder from disk, not every pack through the game's resource manager as
        // PlayerAnimator does.
        Path assets = packRoot.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(assets)) {
            files = walk.filter(p -> assets.relativize(p).getNameCount() == 3 && p.toString().endsWith(".json")
                    && assets.relativize(p).getName(1).toString().equals("player_animation")).toList();
        }
        for (Path file : files) {
            String namespace = assets.relativize(file).getName(0).toString();
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            String fileName = file.getFileName().toString();
            String name = json.has("name") ? json.get("name").getAsString() : fileName.substring(0, fileName.length() - 5);
            // Only the emote's endTick and isLoop are read; the keyframes and body-part moves that
            // PlayerAnimator parses from the same file are ignored.
            JsonObject emote = json.getAsJsonObject("emote");
            int endTick = emote != null && emote.has("endTick") ? emote.get("endTick").getAsInt() : 0;
            boolean loop = emote != null && emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
            String key = name.toLowerCase(Locale.ROOT).replace(' ', '_');
            registerAnimation(ResourceLocation.fromNamespaceAndPath(namespace, key), new KeyframeAnimation(key, endTick, loop));
        }
    }
}
