// Stand-in for an admin editing a mod's config file: the line is rewritten in the TOML file and the file is loaded again, as the config watcher does.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class HostConfig {
    private HostConfig() {}

    /** Sets {@code key = value} (value as written in TOML, e.g. "\"DISABLED\"") in the named config file and reloads it. */
    public static void edit(String fileName, String key, String value) {
        ModConfigSpec spec = spec(fileName);
        try {
            Path file = spec.getFile();
            if (file == null) {
                file = Files.createTempFile("config", ".toml");
                Files.delete(file);
                spec.load(file);
            }
            List<String> lines = new ArrayList<>();
            boolean found = false;
            for (String line : Files.readAllLines(file)) {
                if (!line.startsWith("#") && line.contains("=") && line.substring(0, line.indexOf('=')).strip().equals(key)) {
                    line = key + " = " + value;
                    found = true;
                }
                lines.add(line);
            }
            if (!found) throw new IllegalArgumentException("No " + key + " in " + fileName);
            Files.write(file, lines);
            spec.load(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ModConfigSpec spec(String fileName) {
        Host.boot();
        for (ModContainer container : Loader.CONTAINERS.values()) {
            for (ModConfig config : container.getConfigs()) {
                IConfigSpec spec = config.getSpec();
                if (config.getFileName().equals(fileName) && spec instanceof ModConfigSpec modSpec) return modSpec;
            }
        }
        throw new IllegalArgumentException("No config file " + fileName);
    }
}
