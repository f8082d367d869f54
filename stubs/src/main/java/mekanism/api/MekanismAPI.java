// Stand-in for Mekanism's MekanismAPI (mekanism.api): the chemical registry and its key.
package mekanism.api;

import mekanism.api.chemical.Chemical;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MekanismAPI {
    public static final String MEKANISM_MODID = "mekanism";
    public static final ResourceKey<Registry<Chemical>> CHEMICAL_REGISTRY_NAME =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath(MEKANISM_MODID, "chemical"));
    /**
     * Unlike Mekanism's, this registry sets no default (empty) chemical key.
     */
    public static final Registry<Chemical> CHEMICAL_REGISTRY =
            net.neoforged.neoforge.registries.NeoForgeRegistries.addToRoot(new MappedRegistry<>(CHEMICAL_REGISTRY_NAME));

    private MekanismAPI() {}
}
