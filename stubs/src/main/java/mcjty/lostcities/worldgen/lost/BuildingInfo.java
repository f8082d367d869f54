// Stand-in for Lost Cities' BuildingInfo (mcjty.lostcities.worldgen.lost): what one city chunk contains.
package mcjty.lostcities.worldgen.lost;

import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.IDimensionInfo;

public class BuildingInfo {
    public final ChunkCoord coord;
    public boolean isCity;
    public boolean hasBuilding;
    public boolean plannedRoad;
    public boolean bridge;
    public boolean highway;
    public boolean railwayAtSurface;

    public BuildingInfo(ChunkCoord coord) { this.coord = coord; }

    public static LostCityProfile getProfile(ChunkCoord coord, IDimensionInfo provider) { return provider.getProfile(coord); }

    /**
     * A provider with no entry for the chunk gives a fresh BuildingInfo whose flags are all false,
     * where Lost Cities builds the info from the world.
     */
    public static BuildingInfo getBuildingInfo(ChunkCoord coord, IDimensionInfo provider) {
        BuildingInfo info = provider.getBuildingInfo(coord);
        return info == null ? new BuildingInfo(coord) : info;
    }

    /**
     * The profile argument is ignored here, as in hasHighway and hasRailwayAtSurface; Lost Cities
     * works city status out from the profile and world.
     */
    public static boolean isCityRaw(ChunkCoord coord, IDimensionInfo provider, LostCityProfile profile) {
        return getBuildingInfo(coord, provider).isCity;
    }

    public static boolean hasHighway(ChunkCoord coord, IDimensionInfo provider, LostCityProfile profile) {
        return getBuildingInfo(coord, provider).highway;
    }

    public static boolean hasRailwayAtSurface(ChunkCoord coord, IDimensionInfo provider, LostCityProfile profile) {
        return getBuildingInfo(coord, provider).railwayAtSurface;
    }

    public boolean isPlannedRoad() { return plannedRoad; }

    public boolean hasBridge(IDimensionInfo provider) { return bridge; }
}
