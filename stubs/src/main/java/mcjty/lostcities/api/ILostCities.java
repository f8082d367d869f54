// Stand-in for Lost Cities' ILostCities (mcjty.lostcities.api): entry point of the API.
package mcjty.lostcities.api;

import net.minecraft.world.level.Level;

public interface ILostCities {
    /** City information for the level, or null when it has no cities. */
    ILostCityInformation getLostInfo(Level level);
}
