/*
 * Decides whether a block area is free of LostCities generation. It does this by scanning every
 * chunk column the area touches and asking LostCities for spheres, city chunks, highways, surface
 * railways, buildings, planned roads and bridges. The first match makes the area not clear. A
 * dimension without LostCities info is always clear.
 */
package com.altarel.eternalcultivation.compat;

import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.setup.Registration;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.LostCityFeature;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.CitySphere;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Checks LostCities metadata for cities, roads, railways and city spheres within an area. */
public final class LostCitiesBuildingSpace {
    private LostCitiesBuildingSpace() {}

    public static boolean isClear(ServerLevel level, BoundingBox area) {
        // A null provider means the dimension has no LostCities data, so nothing there can block
        // the area.
        IDimensionInfo provider = ((LostCityFeature) Registration.LOSTCITY_FEATURE.get()).getDimensionInfo(level);
        if (provider == null) return true;

        // Shifting right by 4 turns block coordinates into chunk coordinates, with the floor kept
        // for negatives. For example, minX -5 gives chunk -1 and maxX 40 gives chunk 2.
        for (int cx = area.minX() >> 4; cx <= area.maxX() >> 4; ++cx) {
            for (int cz = area.minZ() >> 4; cz <= area.maxZ() >> 4; ++cz) {
                ChunkCoord coord = new ChunkCoord(level.dimension(), cx, cz);
                LostCityProfile profile = BuildingInfo.getProfile(coord, provider);
                // This reads the dimension's own profile, not the per-chunk profile fetched just
                // above.
                if (provider.getProfile().isSpace() || provider.getProfile().isSpheres()) {
                    // A sphere can intersect the region while its center is outside it.
                    CitySphere sphere = CitySphere.getCitySphere(coord, provider);
                    if (sphere.isEnabled()) {
                        BlockPos c = sphere.getCenterPos();
                        // Clamping the center into the box's X and Z range gives the nearest point
                        // of the box, so dx and dz are the horizontal distance from the box. For
                        // example, center x 100 with box x 0..50 clamps to 50, giving dx 50. A
                        // center inside the box gives 0.
                        double dx = c.getX() - Math.clamp(c.getX(), area.minX(), area.maxX());
                        double dz = c.getZ() - Math.clamp(c.getZ(), area.minZ(), area.maxZ());
                        // Adds a 2-block margin around the sphere radius. A radius of 30 becomes
                        // 32, so the area is rejected when the squared distance is 1024 or less.
                        double radius = sphere.getRadius() + 2.0F;
                        if (dx * dx + dz * dz <= radius * radius) return false;
                    }
                }
                if (BuildingInfo.isCityRaw(coord, provider, profile) || BuildingInfo.hasHighway(coord, provider, profile)
                        || BuildingInfo.hasRailwayAtSurface(coord, provider, profile)) return false;
                // Reached only when the raw city, highway and railway checks all pass. Building
                // data then catches buildings, planned roads and bridges.
                BuildingInfo info = BuildingInfo.getBuildingInfo(coord, provider);
                if (info.hasBuilding || info.isPlannedRoad() || info.hasBridge(provider)) return false;
            }
        }
        return true;
    }
}
