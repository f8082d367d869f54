// Stand-in for NeoForge's IClientItemExtensions (net.neoforged.neoforge.client.extensions.common): client-only item hooks (custom renderer).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** A special item renderer, or null for the normal baked model. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
