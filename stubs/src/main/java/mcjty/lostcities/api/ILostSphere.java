// Stand-in for Lost Cities' ILostSphere (mcjty.lostcities.api): a city sphere.
package mcjty.lostcities.api;

import net.minecraft.core.BlockPos;

public interface ILostSphere {
    boolean isEnabled();
    BlockPos getCenterPos();
    float getRadius();
}
