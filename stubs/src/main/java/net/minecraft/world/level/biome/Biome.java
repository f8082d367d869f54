// Stand-in for Minecraft's Biome (net.minecraft.world.level.biome): plain climate values and decoration settings.
package net.minecraft.world.level.biome;

public class Biome {
    private final float baseTemperature;
    private final float downfall;
    private final boolean hasPrecipitation;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float baseTemperature, float downfall, boolean hasPrecipitation, BiomeGenerationSettings generationSettings) {
        this.baseTemperature = baseTemperature;
        this.downfall = downfall;
        this.hasPrecipitation = hasPrecipitation;
        this.generationSettings = generationSettings;
    }

    public float getBaseTemperature() { return baseTemperature; }
    public float getDownfall() { return downfall; }
    public boolean hasPrecipitation() { return hasPrecipitation; }
    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }
}
