// Stand-in for the game's data pack (and resource pack) loading: reads every data/<namespace>/<folder>/<path>.json (or assets/...) shipped in the mod's class path entry.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;

public final class DataPack {
    /** Every JSON file by its path under data/ (or assets/), e.g. "eternal_cultivation/dimension/inner_world.json". */
    public final Map<String, JsonElement> files = new TreeMap<>();

    /** folder is "data" for the data pack or "assets" for the resource pack. */
    public static DataPack load(Path root, String folder) throws IOException {
        DataPack pack = new DataPack();
        Path data = root.resolve(folder);
        if (!Files.isDirectory(data)) return pack;
        try (Stream<Path> walk = Files.walk(data)) {
            List<Path> jsons = walk.filter(p -> p.toString().endsWith(".json")).toList();
            for (Path file : jsons) {
                String rel = data.relativize(file).toString().replace('\\', '/');
                pack.files.put(rel, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
            }
        }
        return pack;
    }

    /** The entries of one folder (e.g. "dimension", "worldgen/structure", "tags/item") across namespaces, by id. */
    public Map<ResourceLocation, JsonElement> entries(String folder) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : files.entrySet()) {
            String rel = e.getKey();
            int slash = rel.indexOf('/');
            String prefix = folder + "/";
            if (slash < 0 || !rel.startsWith(prefix, slash + 1)) continue;
            String path = rel.substring(slash + 1 + prefix.length(), rel.length() - ".json".length());
            out.put(ResourceLocation.fromNamespaceAndPath(rel.substring(0, slash), path), e.getValue());
        }
        return out;
    }

    /** File counts per top-level folder (worldgen/ and tags/ split one level deeper), for the start report. */
    public Map<String, Integer> counts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (String rel : files.keySet()) {
            String[] parts = rel.split("/");
            if (parts.length < 3) continue;
            String kind = (parts[1].equals("worldgen") || parts[1].equals("tags")) && parts.length > 3 ? parts[1] + "/" + parts[2] : parts[1];
            counts.merge(kind, 1, Integer::sum);
        }
        return counts;
    }
}
