// Stand-in for Minecraft's PatchedDataComponentMap (net.minecraft.core.component): a prototype map plus per-stack changes.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    /** Changed components; Optional.empty() marks a removed prototype component. */
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return prototype.get(type);
    }

    /** Stores value (null removes) and returns the previous value. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get((DataComponentType<? extends T>) type);
        if (Objects.equals(value, prototype.get(type))) patch.remove(type);
        else patch.put(type, Optional.ofNullable(value));
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    /** The components that differ from the prototype (removed ones map to Optional.empty()). */
    public Map<DataComponentType<?>, Optional<?>> asPatch() {
        // Returns a plain map copy, whereas Minecraft's asPatch returns a DataComponentPatch.
        return new LinkedHashMap<>(patch);
    }

    public boolean isPatchEmpty() {
        return patch.isEmpty();
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            if (entry.getValue().isPresent()) keys.add(entry.getKey());
            else keys.remove(entry.getKey());
        }
        return keys;
    }

    /**
     * Copies the patch map at once, whereas Minecraft shares it and copies it only on the next
     * write; either way later changes to one map do not reach the other.
     */
    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PatchedDataComponentMap map && prototype.equals(map.prototype) && patch.equals(map.patch);
    }

    @Override
    public int hashCode() {
        return prototype.hashCode() * 31 + patch.hashCode();
    }

    @Override
    public String toString() {
        return "{" + prototype + " + " + patch + "}";
    }
}
