/*
 * Holds registry keys for two enchantments under the eternal_cultivation namespace; the keys only
 * name entries in the enchantment registry and do not define the enchantments.
 */
package com.altarel.eternalcultivation.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ModEnchantments {
    public static final ResourceKey<Enchantment> MAX_KI =
            create("max_ki");
    public static final ResourceKey<Enchantment> KI_REGENERATION =
            create("ki_regeneration");

    private ModEnchantments() {
    }

    /**
     * Joins the fixed namespace with the given path, so create("max_ki") yields the key
     * eternal_cultivation:max_ki.
     */
    private static ResourceKey<Enchantment> create(String path) {
        return ResourceKey.create(
                Registries.ENCHANTMENT,
                ResourceLocation.fromNamespaceAndPath("eternal_cultivation", path));
    }
}
