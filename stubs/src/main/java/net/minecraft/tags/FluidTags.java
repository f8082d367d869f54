// Stand-in for Minecraft's FluidTags (net.minecraft.tags): tag keys; members are bound into the registry by the host.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = create("water");
    public static final TagKey<Fluid> LAVA = create("lava");

    private FluidTags() {
    }

    public static TagKey<Fluid> create(String path) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(path));
    }
}
