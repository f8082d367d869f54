// Stand-in for Minecraft's BiomeSource (net.minecraft.world.level.biome): picks the biome at quart coordinates.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** Coordinates are quart positions (block >> 2). */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);

    public abstract Set<Holder<Biome>> possibleBiomes();
}
