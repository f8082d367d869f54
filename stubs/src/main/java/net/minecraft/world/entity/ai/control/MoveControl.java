// Stand-in for Minecraft's MoveControl (net.minecraft.world.entity.ai.control): stores the wanted position and speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return hasWanted;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    /**
     * Vanilla steers the mob toward the wanted point itself each tick; this hands the point to
     * navigation once and clears the request.
     */
    public void tick() {
        if (hasWanted) {
            mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
            hasWanted = false;
        }
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }
}
