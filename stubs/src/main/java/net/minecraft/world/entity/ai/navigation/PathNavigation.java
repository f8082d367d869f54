// Stand-in for Minecraft's PathNavigation (net.minecraft.world.entity.ai.navigation): straight-line walking toward a wanted spot.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable private Vec3 wanted;
    @Nullable private Entity followed;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.wanted = new Vec3(x, y, z);
        this.followed = null;
        this.speedModifier = speed;
        // This is always true here; Minecraft returns false when no path to the spot can be built.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.followed = entity;
        this.wanted = entity.position();
        this.speedModifier = speed;
        return true;
    }

    public void stop() {
        wanted = null;
        followed = null;
    }

    public boolean isDone() {
        return wanted == null;
    }

    public boolean isInProgress() {
        return wanted != null;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return wanted == null ? null : BlockPos.containing(wanted);
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    /** Steps the mob along a straight line toward the wanted spot at its movement speed. */
    public void tick() {
        if (wanted == null) {
            return;
        }
        if (followed != null) {
            if (followed.isRemoved()) {
                stop();
                return;
            }
            wanted = followed.position();
        }
        Vec3 delta = wanted.subtract(mob.position());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        double stopAt = followed != null ? mob.getBbWidth() * 0.5 + followed.getBbWidth() * 0.5 + 0.5 : 0.5;
        if (horizontal <= stopAt) {
            if (followed == null) {
                stop();
            }
            return;
        }
        double move = Math.min(step, horizontal - stopAt * 0.5);
        double nx = mob.getX() + delta.x / horizontal * move;
        double nz = mob.getZ() + delta.z / horizontal * move;
        double ny = Math.abs(delta.y) <= 1.5 ? mob.getY() + delta.y * (move / Math.max(horizontal, 1.0E-6)) : mob.getY();
        float yaw = (float) (Math.atan2(delta.z, delta.x) * 180.0 / Math.PI) - 90.0F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        // Setting the position directly skips collision and the mob's move control, which
        // Minecraft's navigation feeds instead.
        mob.setPos(nx, ny, nz);
    }
}
