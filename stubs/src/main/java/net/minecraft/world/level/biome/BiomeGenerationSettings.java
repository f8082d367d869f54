// Stand-in for Minecraft's BiomeGenerationSettings (net.minecraft.world.level.biome): the placed features a biome decorates with.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record BiomeGenerationSettings(List<Holder<PlacedFeature>> features) {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());

    public BiomeGenerationSettings {
        features = List.copyOf(features);
    }
}
