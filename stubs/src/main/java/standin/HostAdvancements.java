// Stand-in for the game's advancement loading: every shipped data/<ns>/advancement/<path>.json becomes an AdvancementHolder on the server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public final class HostAdvancements {
    private HostAdvancements() {}

    /** Adds each advancement file with its parent and criteria (the "requirements" array if given, else all criteria). */
    public static void load(DataPack data, MinecraftServer server) {
        for (Map.Entry<ResourceLocation, JsonElement> e : data.entries("advancement").entrySet()) {
            if (!(e.getValue() instanceof JsonObject json)) continue;
            if (server.getAdvancements().get(e.getKey()) != null) continue;
            List<String> criteria = json.has("criteria") ? List.copyOf(json.getAsJsonObject("criteria").keySet()) : List.of();
            AdvancementRequirements requirements = AdvancementRequirements.allOf(criteria);
            if (json.has("requirements")) {
                List<List<String>> groups = new ArrayList<>();
                json.getAsJsonArray("requirements").forEach(g -> {
                    List<String> group = new ArrayList<>();
                    g.getAsJsonArray().forEach(n -> group.add(n.getAsString()));
                    groups.add(group);
                });
                requirements = new AdvancementRequirements(groups);
            }
            Optional<ResourceLocation> parent = json.has("parent") ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
            // Unlike the game, which also reads each file's criteria triggers, display and
            // rewards, this stub keeps only the parent and the requirements, and it skips any id
            // already registered instead of replacing it.
            server.getAdvancements().add(new AdvancementHolder(e.getKey(), new Advancement(parent, requirements)));
        }
    }

    /** Whether the player has completed the advancement with this id. */
    public static boolean done(String id) {
        AdvancementHolder holder = Host.server().getAdvancements().get(ResourceLocation.parse(id));
        return holder != null && Host.serverPlayer().getAdvancements().getOrStartProgress(holder).isDone();
    }
}
