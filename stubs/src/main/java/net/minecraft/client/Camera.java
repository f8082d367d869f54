// Stand-in for Minecraft's Camera (net.minecraft.client): stored position, rotation and focused entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private Entity entity;
    private boolean detached;

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }

    public void setPosition(Vec3 position) { this.position = position; }

    /**
     * Only stores the angles; in Minecraft this method is protected and also recomputes the
     * rotation and look vectors.
     */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void setEntity(Entity entity) { this.entity = entity; }
    public void setDetached(boolean detached) { this.detached = detached; }
}
