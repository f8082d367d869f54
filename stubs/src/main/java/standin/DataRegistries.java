// Stand-in for the game's data-driven registries: one registry per data folder, filled from the shipped JSON files.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Builds only the enchantment, noise and structure registries of the many the game loads from
 * data; each file that fails to decode goes into skipped with its error.
 */
public final class DataRegistries {
    /** Registry key -> how one JSON file becomes an element. A stand-in element class with a static DIRECT_CODEC/CODEC is decoded with it. */
    private static final Map<ResourceKey<? extends Registry<?>>, Function<JsonElement, ?>> DECODERS = new LinkedHashMap<>();

    static {
        // With no codec on Enchantment, only description and max_level are read, while the game's
        // enchantment codec requires more fields such as supported_items and weight.
        DECODERS.put(Registries.ENCHANTMENT, json -> codecOf(Enchantment.class) != null ? decode(codecOf(Enchantment.class), json)
                : new Enchantment(component(json.getAsJsonObject().get("description")), json.getAsJsonObject().get("max_level").getAsInt()));
        DECODERS.put(Registries.NOISE, json -> decode(NormalNoise.NoiseParameters.DIRECT_CODEC, json));
        DECODERS.put(Registries.STRUCTURE, HostWorldgen::structure);
    }

    /** Files skipped because their folder has no registry here or did not decode: path -> reason. */
    public final Map<String, String> skipped = new LinkedHashMap<>();
    public final List<Registry<?>> registries = new ArrayList<>();

    /** Builds every data-driven registry from the pack. */
    public static DataRegistries load(DataPack pack) {
        DataRegistries out = new DataRegistries();
        for (Map.Entry<ResourceKey<? extends Registry<?>>, Function<JsonElement, ?>> e : DECODERS.entrySet()) {
            out.registries.add(out.fill(e.getKey(), e.getValue(), pack));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Registry<?> fill(ResourceKey<? extends Registry<?>> key, Function<JsonElement, ?> decoder, DataPack pack) {
        MappedRegistry registry = new MappedRegistry(key);
        String folder = Registries.elementsDirPath(key);
        pack.entries(folder).forEach((id, json) -> {
            try {
                registry.register(ResourceKey.create((ResourceKey) key, id), decoder.apply(json));
            } catch (RuntimeException ex) {
                skipped.put(id.getNamespace() + "/" + folder + "/" + id.getPath(), String.valueOf(ex));
            }
        });
        return registry;
    }

    /** Binds every tags/<registry>/<name>.json file to its registry ("#ns:tag" entries nest; {"id", "required": false} may be absent). */
    public void bindTags(DataPack pack, RegistryAccess access) {
        List<Registry<?>> all = access.registries().<Registry<?>>map(RegistryAccess.RegistryEntry::value).toList();
        Map<Registry<?>, Map<ResourceLocation, JsonElement>> byRegistry = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> file : pack.files.entrySet()) {
            String[] parts = file.getKey().split("/", 3);
            if (parts.length < 3 || !parts[1].equals("tags")) continue;
            Registry<?> registry = null;
            for (Registry<?> r : all) {
                String dir = r.key().location().getPath() + "/";
                if (parts[2].startsWith(dir) && (registry == null || dir.length() > registry.key().location().getPath().length() + 1)) registry = r;
            }
            if (registry == null) {
                skipped.put(file.getKey(), "no registry for this tag folder");
                continue;
            }
            String name = parts[2].substring(registry.key().location().getPath().length() + 1, parts[2].length() - ".json".length());
            byRegistry.computeIfAbsent(registry, r -> new LinkedHashMap<>()).put(ResourceLocation.fromNamespaceAndPath(parts[0], name), file.getValue());
        }
        byRegistry.forEach(this::bindAll);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindAll(Registry<?> registry, Map<ResourceLocation, JsonElement> tags) {
        for (ResourceLocation id : tags.keySet()) {
            try {
                Set<Object> values = new LinkedHashSet<>();
                resolve(registry, tags, id, values, new HashSet<>());
                ((WritableRegistry) registry).bindTag(TagKey.create((ResourceKey) registry.key(), id), values);
            } catch (RuntimeException e) {
                skipped.put(id.getNamespace() + "/tags/" + registry.key().location().getPath() + "/" + id.getPath(), String.valueOf(e));
            }
        }
    }

    private static void resolve(Registry<?> registry, Map<ResourceLocation, JsonElement> tags, ResourceLocation id, Set<Object> out, Set<ResourceLocation> seen) {
        if (!seen.add(id)) return;
        JsonElement json = tags.get(id);
        if (json == null) throw new IllegalStateException("Unknown tag #" + id + " in " + registry.key().location());
        // Each tag id comes from a single file and its "replace" flag is ignored, whereas the game
        // merges a tag's files across packs unless replace is set.
        for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required") || value.getAsJsonObject().get("required").getAsBoolean();
            String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (name.startsWith("#")) {
                ResourceLocation nested = ResourceLocation.parse(name.substring(1));
                if (required || tags.containsKey(nested)) resolve(registry, tags, nested, out, seen);
            } else {
                ResourceLocation element = ResourceLocation.parse(name);
                if (registry.containsKey(element)) out.add(registry.get(element));
                else if (required) throw new IllegalStateException("Tag #" + id + " names unknown " + name);
            }
        }
    }

    private static Codec<?> codecOf(Class<?> type) {
        for (String name : new String[] {"DIRECT_CODEC", "CODEC"}) {
            try {
                Field field = type.getField(name);
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof Codec<?> codec) return codec;
            } catch (ReflectiveOperationException ignored) {
                // no codec under this name
            }
        }
        return null;
    }

    private static <T> T decode(Codec<T> codec, JsonElement json) {
        return codec.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    /** A text component in its JSON form: a plain string, {"text": ...} or {"translate": ..., "fallback": ...}. */
    static Component component(JsonElement json) {
        if (json == null) return Component.empty();
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        // Drops "fallback" and "with" arguments, which the game's translatable component keeps; an
        // array throws here and any other object becomes a literal of its "text", though the game
        // also decodes arrays and other component kinds.
        if (o.has("translate")) return Component.translatable(o.get("translate").getAsString());
        return Component.literal(o.has("text") ? o.get("text").getAsString() : "");
    }
}
