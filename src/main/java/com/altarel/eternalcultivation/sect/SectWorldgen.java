/*
 * Holds the one dimension where sect halls may generate, and decides for each of the mod's
 * structure types which dimension it may generate in. The dimension and its display name live
 * together in one volatile record, so reconfiguring replaces both at once and readers see either
 * the old pair or the new one; the default is the Overworld.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.progression.DiscoveryStructure;
import com.altarel.eternalcultivation.progression.MemoryCourtStructure;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class SectWorldgen {
    private record Destination(ResourceKey<Level> dimension, String name) {}
    private static volatile Destination destination = new Destination(Level.OVERWORLD, "Overworld");

    private SectWorldgen() {}

    public static void configureDimension(ResourceKey<Level> dimension, String displayName) {
        destination = new Destination(Objects.requireNonNull(dimension), Objects.requireNonNull(displayName));
    }

    public static ResourceKey<Level> dimension() {
        return destination.dimension();
    }

    public static String dimensionName() {
        return destination.name();
    }

    public static boolean allows(ResourceKey<Level> dimension) {
        return destination.dimension().equals(dimension);
    }

    public static boolean allows(LevelAccessor level) {
        // Any accessor that is not a WorldGenLevel is refused.
        return level instanceof WorldGenLevel wgl && allows(wgl.getLevel().dimension());
    }

    /**
     * Halls follow the configured dimension, the spring is fixed to one dimension, the other three
     * use the dimension their own data names, and every other structure is allowed.
     */
    public static boolean allowsStructure(Structure structure, ResourceKey<Level> dimension) {
        if (structure instanceof SectStructures.Hall) return allows(dimension);
        if (structure instanceof JadeSpringStructure) return dimension.equals(ModDimensions.SHATTERED_MERIDIAN);
        if (structure instanceof GuardianSanctumStructure sanctum) return dimension.equals(sanctum.dimension());
        if (structure instanceof DiscoveryStructure site) return dimension.equals(DiscoveryStructure.dimension(site.kind));
        if (structure instanceof MemoryCourtStructure court) return dimension.equals(MemoryCourtStructure.dimension(court.kind));
        return true;
    }

    public static boolean allowsStructure(Structure structure, LevelAccessor level) {
        // Unlike allows, an accessor that is not a WorldGenLevel lets the structure through.
        return !(level instanceof WorldGenLevel world) || allowsStructure(structure, world.getLevel().dimension());
    }
}
