// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.core): a registry whose lookups fall back to a default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
