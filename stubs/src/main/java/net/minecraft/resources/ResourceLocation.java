// Stand-in for Minecraft's ResourceLocation (net.minecraft.resources): an interned namespace:path id, so == compares ids.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final char NAMESPACE_SEPARATOR = ':';
    private static final ConcurrentHashMap<String, ResourceLocation> INTERNED = new ConcurrentHashMap<>();

    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    private static ResourceLocation intern(String namespace, String path) {
        // Invalid ids throw IllegalArgumentException in this stub, unlike Minecraft, which throws
        // its own ResourceLocationException.
        if (!isValidNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        return INTERNED.computeIfAbsent(namespace + ":" + path, k -> new ResourceLocation(namespace, path));
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return intern(namespace, path); }

    public static ResourceLocation withDefaultNamespace(String path) { return intern(DEFAULT_NAMESPACE, path); }

    public static ResourceLocation parse(String id) { return bySeparator(id, NAMESPACE_SEPARATOR); }

    public static ResourceLocation bySeparator(String id, char separator) {
        int i = id.indexOf(separator);
        if (i < 0) return intern(DEFAULT_NAMESPACE, id);
        return intern(i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1));
    }

    public static ResourceLocation tryParse(String id) {
        if (id == null) return null;
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ResourceLocation tryBuild(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? intern(namespace, path) : null;
    }

    public static DataResult<ResourceLocation> read(String id) {
        ResourceLocation parsed = tryParse(id);
        return parsed != null ? DataResult.success(parsed) : DataResult.error(() -> "Not a valid resource location: " + id);
    }

    public static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    public ResourceLocation withPath(String newPath) { return intern(namespace, newPath); }
    public ResourceLocation withPrefix(String prefix) { return intern(namespace, prefix + path); }
    public ResourceLocation withSuffix(String suffix) { return intern(namespace, path + suffix); }

    public String toLanguageKey() { return namespace + "." + path; }
    public String toLanguageKey(String type) { return type + "." + toLanguageKey(); }
    public String toLanguageKey(String type, String suffix) { return toLanguageKey(type) + "." + suffix; }
    public String toShortLanguageKey() { return namespace.equals(DEFAULT_NAMESPACE) ? path : toLanguageKey(); }
    public String toDebugFileName() { return toString().replace('/', '_').replace(':', '_'); }

    @Override public String toString() { return namespace + ":" + path; }
    /**
     * Identity comparison works only because every instance comes from intern; Minecraft's equals
     * compares namespace and path instead.
     */
    @Override public boolean equals(Object o) { return this == o; }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public int compareTo(ResourceLocation other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }
}
