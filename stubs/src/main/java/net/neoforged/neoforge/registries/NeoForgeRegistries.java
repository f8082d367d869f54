// Stand-in for NeoForge's NeoForgeRegistries (net.neoforged.neoforge.registries): NeoForge's own registries and their keys.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Holds only three of NeoForge's registries, and each is added to the root registry as this class
 * loads instead of through NeoForge's registry creation.
 */
public final class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = addToRoot(new MappedRegistry<>(Keys.ATTACHMENT_TYPES));
    public static final Registry<FluidType> FLUID_TYPES = addToRoot(new MappedRegistry<>(Keys.FLUID_TYPES));
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS = addToRoot(new MappedRegistry<>(Keys.CONDITION_CODECS));

    private NeoForgeRegistries() {}

    /** Adds a registry to the root registry (BuiltInRegistries.REGISTRY), so code walking all registries sees it. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> addToRoot(Registry<T> registry) {
        WritableRegistry<Registry<?>> root = (WritableRegistry<Registry<?>>) BuiltInRegistries.REGISTRY;
        ResourceKey<Registry<?>> key = ResourceKey.create(BuiltInRegistries.ROOT_REGISTRY_KEY, registry.key().location());
        if (!root.containsKey(key)) root.register(key, registry);
        return registry;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("fluid_type");
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS = key("condition_codecs");

        private Keys() {}

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        }
    }
}
