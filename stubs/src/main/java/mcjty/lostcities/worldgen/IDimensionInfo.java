// Stand-in for Lost Cities' IDimensionInfo (mcjty.lostcities.worldgen): city generation data of one dimension.
package mcjty.lostcities.worldgen;

import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.CitySphere;

public interface IDimensionInfo {
    LostCityProfile getProfile();

    /** Per-chunk profile (the same as getProfile unless overridden). */
    default LostCityProfile getProfile(ChunkCoord coord) { return getProfile(); }

    /** City data of the chunk; the host decides what each chunk holds. */
    BuildingInfo getBuildingInfo(ChunkCoord coord);

    CitySphere getCitySphere(ChunkCoord coord);
}
