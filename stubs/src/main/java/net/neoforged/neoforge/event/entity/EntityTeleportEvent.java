// Stand-in for NeoForge's EntityTeleportEvent (net.neoforged.neoforge.event.entity): a teleport that may be redirected or cancelled.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    protected double targetX, targetY, targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }
    public void setTargetX(double x) { targetX = x; }
    public void setTargetY(double y) { targetY = y; }
    public void setTargetZ(double z) { targetZ = z; }
    public Vec3 getTarget() { return new Vec3(targetX, targetY, targetZ); }
    public double getPrevX() { return getEntity().getX(); }
    public double getPrevY() { return getEntity().getY(); }
    public double getPrevZ() { return getEntity().getZ(); }
    public Vec3 getPrev() { return getEntity().position(); }

    /** Teleport through a command such as /tp. */
    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }

    /** Teleport from an ender pearl. */
    public static class EnderPearl extends EntityTeleportEvent {
        public EnderPearl(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }

    /** Random teleport such as from chorus fruit. */
    public static class ItemConsumption extends EntityTeleportEvent {
        public ItemConsumption(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }
}
