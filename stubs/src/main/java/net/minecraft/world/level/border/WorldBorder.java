// Stand-in for Minecraft's WorldBorder (net.minecraft.world.level.border): a square centred on (centerX, centerZ).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    public static final double MAX_SIZE = 5.9999968E7;
    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;

    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    public double getSize() { return size; }
    /**
     * setCenter and setSize only store the new values; Minecraft's WorldBorder also notifies its
     * border change listeners.
     */
    public void setCenter(double x, double z) { this.centerX = x; this.centerZ = z; }
    public void setSize(double size) { this.size = size; }

    public double getMinX() { return Math.max(centerX - size / 2.0, -MAX_SIZE / 2); }
    public double getMinZ() { return Math.max(centerZ - size / 2.0, -MAX_SIZE / 2); }
    public double getMaxX() { return Math.min(centerX + size / 2.0, MAX_SIZE / 2); }
    public double getMaxZ() { return Math.min(centerZ + size / 2.0, MAX_SIZE / 2); }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > getMinX() && pos.getX() < getMaxX() && pos.getZ() + 1 > getMinZ() && pos.getZ() < getMaxZ();
    }

    public boolean isWithinBounds(AABB box) {
        return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        double cx = Math.min(Math.max(x, getMinX()), getMaxX() - 1.0);
        double cz = Math.min(Math.max(z, getMinZ()), getMaxZ() - 1.0);
        return BlockPos.containing(cx, y, cz);
    }

    public BlockPos clampToBounds(BlockPos pos) { return clampToBounds(pos.getX(), pos.getY(), pos.getZ()); }

    public double getDistanceToBorder(double x, double z) {
        return Math.min(Math.min(x - getMinX(), getMaxX() - x), Math.min(z - getMinZ(), getMaxZ() - z));
    }
}
