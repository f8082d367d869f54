// Stand-in for FML's mod discovery: finds the mod's class path entry and scans its classes with ASM for the loader annotations.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModScan {
    /** A class annotated with @EventBusSubscriber: its dists (CLIENT / DEDICATED_SERVER) and bus (GAME / MOD). */
    public record Subscriber(String className, List<String> dists, String bus, String modid) {}

    /** The class path entry holding META-INF/neoforge.mods.toml (a folder, or the root of a jar). */
    public final Path root;
    /** The [[mods]] entries of neoforge.mods.toml, each as key -> value. */
    public final List<Map<String, String>> mods = new ArrayList<>();
    /** @Mod class name -> mod id. */
    public final Map<String, String> modClasses = new LinkedHashMap<>();
    public final List<Subscriber> subscribers = new ArrayList<>();
    public final List<String> jeiPlugins = new ArrayList<>();
    public final List<String> aliEntrypoints = new ArrayList<>();
    /** @GameTestHolder class name -> namespace. */
    public final Map<String, String> gameTestHolders = new LinkedHashMap<>();

    private ModScan(Path root) {
        this.root = root;
    }

    public static ModScan scan() throws IOException {
        // Only the first neoforge.mods.toml that the system class loader finds is used, so this
        // scans a single mod root, whereas FML discovers every mod file.
        URL toml = ClassLoader.getSystemClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        ModScan scan = new ModScan(rootOf(toml));
        scan.readToml(Files.readString(scan.root.resolve("META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8));
        try (Stream<Path> files = Files.walk(scan.root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(file)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    scan.visit(node);
                }
            }
        }
        return scan;
    }

    private static Path rootOf(URL toml) throws IOException {
        try {
            if ("jar".equals(toml.getProtocol())) {
                String jar = toml.toString().substring(4, toml.toString().indexOf("!/"));
                FileSystem fs = FileSystems.newFileSystem(Path.of(URI.create(jar)));
                return fs.getPath("/");
            }
            return Path.of(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Reads the key = "value" lines of each [[mods]] table (enough TOML for the mod list). */
    private void readToml(String text) {
        // FML parses the file with a full TOML parser, but this keeps only single-line key = value
        // pairs under [[mods]]. Multi-line strings, arrays, inline tables and a trailing comment
        // after a value are not understood. Quotes are removed only when they wrap the whole
        // value.
        Map<String, String> current = null;
        for (String raw : text.split("\n")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                current = line.equals("[[mods]]") ? new LinkedHashMap<>() : null;
                if (current != null) mods.add(current);
            } else if (current != null && line.contains("=") && !line.startsWith("#")) {
                String key = line.substring(0, line.indexOf('=')).strip();
                String value = line.substring(line.indexOf('=') + 1).strip();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) value = value.substring(1, value.length() - 1);
                current.put(key, value);
            }
        }
    }

    private void visit(ClassNode node) {
        if (node.visibleAnnotations == null) return;
        String name = Type.getObjectType(node.name).getClassName();
        for (AnnotationNode a : node.visibleAnnotations) {
            Map<String, Object> values = values(a);
            switch (a.desc) {
                case "Lnet/neoforged/fml/common/Mod;" -> modClasses.put(name, (String) values.get("value"));
                case "Lnet/neoforged/fml/common/EventBusSubscriber;" -> subscribers.add(new Subscriber(name,
                        enumList(values.get("value"), List.of("CLIENT", "DEDICATED_SERVER")),
                        enumName(values.get("bus"), "GAME"), (String) values.getOrDefault("modid", "")));
                case "Lmezz/jei/api/JeiPlugin;" -> jeiPlugins.add(name);
                case "Lcom/yanny/ali/api/AliEntrypoint;" -> aliEntrypoints.add(name);
                case "Lnet/neoforged/neoforge/gametest/GameTestHolder;" ->
                        gameTestHolders.put(name, (String) values.getOrDefault("value", "minecraft"));
                default -> { }
            }
        }
    }

    private static Map<String, Object> values(AnnotationNode a) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (a.values != null) for (int i = 0; i + 1 < a.values.size(); i += 2) map.put((String) a.values.get(i), a.values.get(i + 1));
        return map;
    }

    private static String enumName(Object value, String fallback) {
        return value instanceof String[] pair ? pair[1] : fallback;
    }

    private static List<String> enumList(Object value, List<String> fallback) {
        if (value == null) return fallback;
        List<String> out = new ArrayList<>();
        for (Object o : (List<?>) value) out.add(enumName(o, null));
        return out;
    }
}
