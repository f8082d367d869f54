// Stand-in for the game's recipe loading: every shipped data/<ns>/recipe/<path>.json decoded with its serializer's codec into the server's RecipeManager.
package standin;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class HostRecipes {
    private HostRecipes() {}

    /** Adds each recipe file whose "type" names a registered serializer (vanilla's shaped and shapeless ones included); others are reported as skipped. */
    public static void load(DataPack data, MinecraftServer server, Map<String, String> skipped) {
        for (Map.Entry<ResourceLocation, JsonElement> e : data.entries("recipe").entrySet()) {
            String path = e.getKey().getNamespace() + "/recipe/" + e.getKey().getPath();
            try {
                JsonObject json = e.getValue().getAsJsonObject();
                if (json.has("neoforge:conditions") && !conditionsHold(json.getAsJsonArray("neoforge:conditions"))) {
                    skipped.put(path, "a load condition is false");
                    continue;
                }
                ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                RecipeSerializer<?> serializer = switch (type.toString()) {
                    case "minecraft:crafting_shaped" -> RecipeSerializer.SHAPED_RECIPE;
                    case "minecraft:crafting_shapeless" -> RecipeSerializer.SHAPELESS_RECIPE;
                    default -> BuiltInRegistries.RECIPE_SERIALIZER.get(type);
                };
                if (serializer == null) {
                    skipped.put(path, "unknown recipe serializer " + type);
                    continue;
                }
                server.getRecipeManager().addRecipe(e.getKey(), serializer, json);
            } catch (RuntimeException ex) {
                skipped.put(path, String.valueOf(ex));
            }
        }
    }

    /** A data reload (/reload): the recipes are read again from the shipped data, their load conditions tested anew; returns the files skipped. */
    public static Map<String, String> reload(MinecraftServer server) {
        Map<String, String> skipped = new java.util.LinkedHashMap<>();
        server.getRecipeManager().replaceRecipes(java.util.List.of());
        load(Host.data, server, skipped);
        return skipped;
    }

    /** NeoForge's load conditions: each {"type": id, ...} decoded with the condition codec registered under that id, then tested. */
    static boolean conditionsHold(com.google.gson.JsonArray conditions) {
        for (JsonElement element : conditions) {
            ResourceLocation type = ResourceLocation.parse(element.getAsJsonObject().get("type").getAsString());
            com.mojang.serialization.MapCodec<? extends net.neoforged.neoforge.common.conditions.ICondition> codec =
                    net.neoforged.neoforge.registries.NeoForgeRegistries.CONDITION_SERIALIZERS.get(type);
            if (codec == null) throw new IllegalArgumentException("unknown load condition " + type);
            if (!codec.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, element).getOrThrow()
                    .test(net.neoforged.neoforge.common.conditions.ICondition.IContext.EMPTY)) return false;
        }
        return true;
    }
}
