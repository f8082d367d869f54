// Stand-in for Lost Cities' CitySphere (mcjty.lostcities.worldgen.lost): a sphere with centre and radius.
package mcjty.lostcities.worldgen.lost;

import mcjty.lostcities.api.ILostSphere;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.IDimensionInfo;
import net.minecraft.core.BlockPos;

public class CitySphere implements ILostSphere {
    public static final CitySphere EMPTY = new CitySphere(BlockPos.ZERO, 0, false);
    private final BlockPos center;
    private final float radius;
    private final boolean enabled;

    public CitySphere(BlockPos center, float radius, boolean enabled) {
        this.center = center;
        this.radius = radius;
        this.enabled = enabled;
    }

    /**
     * With no sphere for the chunk this returns the disabled EMPTY sphere, where Lost Cities
     * computes spheres from the world.
     */
    public static CitySphere getCitySphere(ChunkCoord coord, IDimensionInfo provider) {
        CitySphere sphere = provider.getCitySphere(coord);
        return sphere == null ? EMPTY : sphere;
    }

    @Override public boolean isEnabled() { return enabled; }
    @Override public BlockPos getCenterPos() { return center; }
    @Override public float getRadius() { return radius; }
}
