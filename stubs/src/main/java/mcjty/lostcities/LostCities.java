// Stand-in for Lost Cities' main class (mcjty.lostcities): holds the API implementation (looked up reflectively by the mod).
package mcjty.lostcities;

import java.util.HashMap;
import java.util.Map;
import mcjty.lostcities.api.ILostCities;
import mcjty.lostcities.api.ILostCityInformation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LostCities {
    /** Dimension -> city information; the host fills this. */
    public static final Map<ResourceKey<Level>, ILostCityInformation> INFO = new HashMap<>();

    public static ILostCities lostCitiesImp = level -> INFO.get(level.dimension());
}
