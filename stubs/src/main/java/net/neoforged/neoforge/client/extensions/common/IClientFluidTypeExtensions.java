// Stand-in for NeoForge's IClientFluidTypeExtensions (net.neoforged.neoforge.client.extensions.common): client-only fluid textures and tint.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    default int getTintColor() { return 0xFFFFFFFF; }
    default ResourceLocation getStillTexture() { return null; }
    default ResourceLocation getFlowingTexture() { return null; }
    default ResourceLocation getOverlayTexture() { return null; }
    default ResourceLocation getRenderOverlayTexture(net.minecraft.client.Minecraft mc) { return null; }
}
