// Stand-in for NeoForge's DeferredHolder (net.neoforged.neoforge.registries): a holder for a registry entry, bound when the entry is registered.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Called when the entry is registered; later get() calls return this value. */
    public void bind(R value) {
        this.value = value;
    }

    /** The registry this holder's key belongs to, if it exists. */
    public Registry<R> registry() {
        return MappedRegistry.byKey(ResourceKey.<R>createRegistryKey(key.registry()));
    }

    /** The registry's own holder for this key (carries tags), or null while not registered. */
    public Holder<R> getDelegate() {
        Registry<R> registry = registry();
        return registry == null ? null : registry.getHolder(key).orElse(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<R> registry = registry();
            if (registry != null) value = registry.get(key);
        }
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) value;
    }

    @Override
    public R value() { return get(); }

    public Optional<T> asOptional() { return isBound() ? Optional.of(get()) : Optional.empty(); }

    @Override
    public ResourceKey<R> getKey() { return key; }
    public ResourceLocation getId() { return key.location(); }
    @Override
    public String getRegisteredName() { return key.location().toString(); }

    @Override
    public boolean isBound() {
        if (value != null) return true;
        Registry<R> registry = registry();
        return registry != null && registry.containsKey(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> delegate = getDelegate();
        return delegate != null && delegate.is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder<R> delegate = getDelegate();
        return delegate == null ? Stream.empty() : delegate.tags();
    }

    @Override
    public Kind kind() { return Kind.REFERENCE; }

    @Override
    public boolean is(ResourceLocation id) { return id.equals(key.location()); }

    @Override
    public boolean is(ResourceKey<R> resourceKey) { return resourceKey == key; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    /**
     * This holder equals only another DeferredHolder with the same key instance, while NeoForge's
     * also matches any reference Holder with that key.
     */
    @Override
    public boolean equals(Object o) { return this == o || o instanceof DeferredHolder<?, ?> h && h.key == key; }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
