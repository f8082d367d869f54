// Stand-in for Explorer's Compass' StructureUtils (com.chaosthedude.explorerscompass.util): which dimensions a structure can be searched in.
package com.chaosthedude.explorerscompass.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureUtils {
    private StructureUtils() {}

    /** The stand-in offers every level of the server (it does not read biomes). */
    public static List<ResourceLocation> getGeneratingDimensionKeys(ServerLevel serverLevel, Structure structure) {
        List<ResourceLocation> dimensions = new ArrayList<>();
        for (ServerLevel level : serverLevel.getServer().getAllLevels()) dimensions.add(level.dimension().location());
        return dimensions;
    }
}
