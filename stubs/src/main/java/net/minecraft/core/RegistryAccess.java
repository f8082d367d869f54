// Stand-in for Minecraft's RegistryAccess (net.minecraft.core): access to a set of registries by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    Stream<RegistryEntry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
        return registries().map(RegistryEntry::key);
    }

    /**
     * The registries are only copied into a fresh access here and are not frozen themselves,
     * unlike Minecraft, whose freeze also freezes each registry it holds.
     */
    default Frozen freeze() {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
        registries().forEach(e -> map.put(e.key(), e.value()));
        return new ImmutableRegistryAccess(map);
    }

    /**
     * This copies the registries present at call time and keys each by its own key(), unlike
     * Minecraft, whose result looks up the registry of registries on every call and so also sees
     * registries added later.
     */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
        for (Registry<?> registry : registries) map.put(registry.key(), registry);
        return new ImmutableRegistryAccess(map);
    }

    interface Frozen extends RegistryAccess {
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries = new LinkedHashMap<>(registries);
        }

        public ImmutableRegistryAccess(java.util.List<? extends Registry<?>> registries) {
            this.registries = new LinkedHashMap<>();
            for (Registry<?> registry : registries) this.registries.put(registry.key(), registry);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Stream<RegistryEntry<?>> registries() {
            return registries.entrySet().stream().map(e -> new RegistryEntry(e.getKey(), e.getValue()));
        }

        @Override
        public Frozen freeze() {
            return this;
        }
    }
}
