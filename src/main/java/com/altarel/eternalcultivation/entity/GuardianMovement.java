/*
 * Movement checks and helpers for guardian mobs, all measured against GuardianArena.center with a
 * 26-block radius. safeStep tests a proposed displacement for arena bounds, loaded chunks,
 * collisions and floor under the destination, and reports a boolean instead of moving. reposition
 * keeps the boss circling its target at a preferred range through navigation, while dashSpeed and
 * steer shape the speed and heading of charges.
 */
package com.altarel.eternalcultivation.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-authoritative movement primitives protected by arena and collision validation. */
public final class GuardianMovement {
    private GuardianMovement() {}

    public static boolean safeStep(Mob boss, Vec3 intended) {
        Vec3 next = boss.position().add(intended);
        if (!inside(boss, next)) return false;
        // The swept box covers the whole path of the step, and deflating by 0.04 keeps surfaces
        // the boss merely touches from counting as collisions.
        AABB swept = boss.getBoundingBox().expandTowards(intended).deflate(0.04D);
        // The lower corner is dropped 2 blocks so the chunks under the floor probes are checked as
        // loaded too.
        if (!boss.level().hasChunksAt(BlockPos.containing(swept.minX, swept.minY - 2, swept.minZ),
                BlockPos.containing(swept.maxX, swept.maxY, swept.maxZ))
                || !boss.level().noCollision(boss, swept)) return false;
        // Floor is probed under the destination and at two points ahead to the left and right; a
        // boss 2 wide probes 0.84 blocks out.
        double cushion = boss.getBbWidth() * 0.42D;
        // Horizontal perpendicular to the step; for a purely vertical step normalize yields a zero
        // vector, so all three probes collapse onto next.
        Vec3 right = new Vec3(-intended.z, 0, intended.x).normalize().scale(cushion);
        Vec3 forward = next.add(new Vec3(intended.x, 0, intended.z).normalize().scale(cushion));
        return supported(boss, next) && supported(boss, forward.add(right)) && supported(boss, forward.subtract(right));
    }

    private static boolean inside(Mob boss, Vec3 point) {
        // Shrinks the radius by half the boss width so its body stays inside; a 3-wide boss must
        // keep its centre within 24.5 blocks.
        double limit = 26D - boss.getBbWidth() / 2.0F;
        return point.subtract(GuardianArena.center(boss)).horizontalDistanceSqr() < limit * limit;
    }

    private static boolean supported(Mob boss, Vec3 point) {
        Level level = boss.level();
        // A block hit anywhere from 0.35 above to 1.35 below the point counts as floor; unloaded
        // chunks count as unsupported.
        if (!level.hasChunksAt(BlockPos.containing(point.add(0, -1.35D, 0)), BlockPos.containing(point.add(0, 0.35D, 0)))) return false;
        BlockHitResult floor = level.clip(new ClipContext(point.add(0, 0.35D, 0), point.add(0, -1.35D, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
        return floor.getType() == HitResult.Type.BLOCK;
    }

    /** Creates cost-bounded strafing without leaving the arena. */
    public static void reposition(Mob boss, LivingEntity target, double preferred, int seed, double speed) {
        // Re-plans only every 8 ticks to limit pathfinding cost.
        if (boss.tickCount % 8 != 0) return;
        Vec3 away = boss.position().subtract(target.position());
        double current = away.horizontalDistance();
        // Without line of sight, or more than 6 blocks beyond range, the boss paths to the target
        // if the target is in the arena and otherwise to the arena centre.
        if (!boss.hasLineOfSight(target) || current > preferred + 6.0D) {
            if (inside(boss, target.position())) boss.getNavigation().moveTo(target, speed);
            else {
                Vec3 centre = GuardianArena.center(boss);
                boss.getNavigation().moveTo(centre.x, boss.getY(), centre.z, speed);
            }
            return;
        }
        double baseAngle = Math.atan2(away.z, away.x);
        // Closes or opens distance in small steps kept within 1 block of preferred: with preferred
        // 8, current 5 gives 7, and current 12 gives 10.5 clamped to 9.
        double desired = Mth.clamp(current + (current < preferred ? 2.0D : -1.5D), preferred - 1.0D, preferred + 1.0D);
        // Seed parity fixes which way the boss circles; the 0.38-radian offset is tried first in
        // that direction and then in the other.
        int direction = (seed & 1) == 0 ? 1 : -1;
        for (int i = 0; i < 2; i++) {
            double sign = i == 0 ? 1.0D : -1.0D;
            double angle = baseAngle + direction * 0.38D * sign;
            Vec3 point = new Vec3(target.getX() + Math.cos(angle) * desired, boss.getY(),
                    target.getZ() + Math.sin(angle) * desired);
            AABB endBox = boss.getBoundingBox().move(point.subtract(boss.position())).deflate(0.04D);
            if (inside(boss, point) && supported(boss, point)
                    && boss.level().hasChunksAt(BlockPos.containing(endBox.minX, endBox.minY, endBox.minZ),
                    BlockPos.containing(endBox.maxX, endBox.maxY, endBox.maxZ))
                    && boss.level().noCollision(boss, endBox) && boss.getNavigation().moveTo(point.x, point.y, point.z, speed)) return;
        }
        // Stops navigation when neither strafe point passes the checks, instead of keeping an old
        // path.
        boss.getNavigation().stop();
    }

    /**
     * Speed starts at 55% of cruise, rises to full over the 5 ticks after prepare, and brakes to
     * 35% over the 5 ticks before sweep; with cruise 1, ticks equal to prepare give 0.55, prepare
     * + 5 gives 1.0 and sweep or later gives 0.35.
     */
    public static double dashSpeed(int ticks, int prepare, int sweep, double cruise) {
        double accelerate = Mth.smoothstep(Mth.clamp((ticks - prepare) / 5.0D, 0, 1));
        double brake = Mth.smoothstep(Mth.clamp((ticks - (sweep - 5)) / 5.0D, 0, 1));
        return cruise * (0.55D + 0.45D * accelerate) * (1D - 0.65D * brake);
    }

    /**
     * Turns a horizontal heading toward desired by at most maximumDegrees and returns a unit
     * vector with y dropped; wrapDegrees picks the short way, so turning from 170 to -170 degrees
     * is +20, not -340.
     */
    public static Vec3 steer(Vec3 current, Vec3 desired, float maximumDegrees) {
        double currentYaw = Math.toDegrees(Math.atan2(current.z, current.x));
        double desiredYaw = Math.toDegrees(Math.atan2(desired.z, desired.x));
        double delta = Mth.wrapDegrees(desiredYaw - currentYaw);
        double nextYaw = Math.toRadians(currentYaw + Mth.clamp(delta, -maximumDegrees, maximumDegrees));
        return new Vec3(Math.cos(nextYaw), 0, Math.sin(nextYaw));
    }
}
