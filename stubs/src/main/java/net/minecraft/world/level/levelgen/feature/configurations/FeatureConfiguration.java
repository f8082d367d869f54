// Stand-in for Minecraft's FeatureConfiguration (net.minecraft.world.level.levelgen.feature.configurations): marker for feature settings.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
    NoneFeatureConfiguration NONE = NoneFeatureConfiguration.INSTANCE;
}
