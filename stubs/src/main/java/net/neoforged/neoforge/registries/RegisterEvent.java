// Stand-in for NeoForge's RegisterEvent (net.neoforged.neoforge.registries): fired once per registry on the mod bus; entries go into that registry.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /** Registers the supplied value if this event is for the given registry; returns the registered value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        // NeoForge's three-argument register returns void; handing back the value here is this
        // stub's own, so code that uses the result would not compile against NeoForge.
        if (!this.registryKey.equals(registryKey)) return null;
        T value = Objects.requireNonNull(valueSupplier.get(), () -> "Null value for " + name);
        Registry.register((Registry<T>) registry, name, value);
        return value;
    }

    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<RegisterHelper<T>> consumer) {
        if (this.registryKey.equals(registryKey)) consumer.accept((name, value) -> register(registryKey, name, () -> value));
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return this.registryKey.equals(key) ? (Registry<T>) registry : null;
    }

    public Registry<?> getRegistry() { return registry; }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);

        default void register(ResourceKey<T> key, T value) { register(key.location(), value); }
    }
}
