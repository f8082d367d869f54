// Stand-in for Minecraft's MappedRegistry (net.minecraft.core): the plain map-backed registry implementation.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements WritableRegistry<T> {
    /**
     * Minecraft's MappedRegistry has no global table of registries by key; here every constructor
     * adds itself, so a later registry created with the same key replaces the earlier one in
     * byKey.
     */
    private static final Map<ResourceKey<?>, MappedRegistry<?>> BY_KEY = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new Lookup();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        BY_KEY.put(key, this);
    }

    /** The most recently created registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) BY_KEY.get(key);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // This stub has no frozen state, so entries are accepted at any time, unlike Minecraft's
        // MappedRegistry, which throws when registering into a frozen registry.
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        Holder.Reference<T> holder = Holder.Reference.createStandAlone(entryKey, value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(entryKey.location(), holder);
        byKey.put(entryKey, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public synchronized void bindTag(TagKey<T> tag, Collection<T> values) {
        List<Holder<T>> members = new ArrayList<>();
        for (T value : values) {
            Holder.Reference<T> holder = byValue.get(value);
            if (holder == null) throw new IllegalStateException("Tag " + tag + " names unregistered value " + value);
            holder.bindTag(tag);
            members.add(holder);
        }
        getOrCreateTag(tag).bind(members);
    }

    @Override public boolean isEmpty() { return byKey.isEmpty(); }

    @Override public T get(ResourceLocation id) { return value(byLocation.get(id)); }
    @Override public T get(ResourceKey<T> entryKey) { return value(byKey.get(entryKey)); }

    private T value(Holder.Reference<T> holder) {
        return holder == null ? null : holder.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public int size() { return byKey.size(); }
    @Override public Set<ResourceLocation> keySet() { return Set.copyOf(byLocation.keySet()); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return Set.copyOf(byKey.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> result = new LinkedHashSet<>();
        for (Map.Entry<ResourceKey<T>, Holder.Reference<T>> e : byKey.entrySet()) {
            result.add(new AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue().value()));
        }
        return result;
    }

    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public boolean containsKey(ResourceKey<T> entryKey) { return byKey.containsKey(entryKey); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return Optional.ofNullable(byKey.get(entryKey)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId).stream(); }
    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) { return tags.computeIfAbsent(tag, HolderSet.Named::new); }
    @Override public Stream<TagKey<T>> getTagNames() { return List.copyOf(tags.keySet()).stream(); }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        HolderSet.Named<T> set = tags.get(tag);
        if (set == null) return false;
        for (Holder<T> holder : set) if (holder.value() == value) return true;
        return false;
    }

    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).collect(Collectors.toList()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + size() + ")]";
    }

    private class Lookup implements HolderLookup.RegistryLookup<T> {
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        @Override public Stream<Holder.Reference<T>> listElements() { return holders(); }
        @Override public Stream<HolderSet.Named<T>> listTags() { return List.copyOf(tags.values()).stream(); }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return getHolder(entryKey); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return getTag(tag); }
    }
}
