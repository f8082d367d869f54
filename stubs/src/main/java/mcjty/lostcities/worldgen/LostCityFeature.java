// Stand-in for Lost Cities' LostCityFeature (mcjty.lostcities.worldgen): maps levels to their city dimension info.
package mcjty.lostcities.worldgen;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LostCityFeature {
    private final Map<ResourceKey<Level>, IDimensionInfo> dimensions = new HashMap<>();

    public void setDimensionInfo(ResourceKey<Level> dimension, IDimensionInfo info) { dimensions.put(dimension, info); }

    /** Null when the level has no Lost Cities generation. */
    public IDimensionInfo getDimensionInfo(Level level) { return dimensions.get(level.dimension()); }
}
