/*
 * Computes where manifested weapon phantoms fly and how long the flight lasts, and replays those
 * paths later. The server side, through plan and trace, lays out one muzzle per phantom around the
 * start point and ray-traces a gently spiralling path through loaded chunks only. It packs each
 * path into a flight or impact payload. The static helpers arrival, tipAt, directionAt and lodged
 * derive a phantom's position, heading and lodged state from a payload and an age. They share
 * SPEED and the technique's preparation time with the tick count trace computes.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueComprehension;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Trajectory and count rules for manifested weapon phantoms. */
public final class WeaponManifestations {
    /**
     * Path distance covered per unit of age once preparation has elapsed; used both for flight
     * length and for replay in tipAt.
     */
    public static final double SPEED = 2.0;

    /** Extra ticks a phantom stays visible after lodging in a block. */
    public static final int LODGE_TICKS = 24;
    private static final Vec3 UP = new Vec3(0, 1, 0);
    private static final Vec3 EAST = new Vec3(1, 0, 0);

    private WeaponManifestations() {}

    /**
     * Only these five techniques manifest phantoms; every other technique gets count 0 and an
     * empty plan.
     */
    public static boolean supports(TechniqueDefinition technique) {
        return switch (technique) {
            case THREEFOLD_SWORD_ART, SEVEN_STARS_SWORD_CANON, MOUNTAIN_CLEAVING_SABER,
                    AZURE_DRAGON_SPEAR_ART, HEAVENLY_DEMON_GOD_SABER -> true;
            default -> false;
        };
    }

    public static int count(TechniqueDefinition technique) {
        if (!supports(technique)) return 0;
        return technique == TechniqueDefinition.SEVEN_STARS_SWORD_CANON ? 7
                : technique == TechniqueDefinition.HEAVENLY_DEMON_GOD_SABER ? 5 : 3;
    }

    /**
     * A direction close to vertical gives a near-zero cross product with UP, so EAST is used as
     * the sideways axis.
     */
    public static Vec3 across(Vec3 direction) {
        var result = direction.cross(UP).normalize();
        return result.lengthSqr() < 0.001 ? EAST : result;
    }

    /**
     * Returns an empty list for unsupported techniques, a zero-length or non-finite direction, a
     * non-finite start, or a start chunk that is not loaded.
     */
    public static List<CultivationVisualPayload> plan(LivingEntity player, TechniqueDefinition technique,
            Vec3 start, Vec3 direction) {
        if (!supports(technique) || !Double.isFinite(direction.lengthSqr()) || direction.lengthSqr() < 0.001
                || !Double.isFinite(start.lengthSqr())
                || !((ServerLevel) player.level()).hasChunkAt(BlockPos.containing(start))) return List.of();
        direction = direction.normalize();
        var right = across(direction);
        var up = right.cross(direction).normalize();
        int count = count(technique);
        // The technique's range is held between 1 and 64 blocks.
        double range = Math.clamp(technique.range(), 1.0, 64.0);
        // Players scale both ring radius and phantom size by their comprehension radius; other
        // entities use a width of 1.
        double width = player instanceof ServerPlayer serverPlayer
                ? TechniqueComprehension.radius(TechniqueComprehension.choice(serverPlayer, technique)) : 1;
        var result = new ArrayList<CultivationVisualPayload>(count);
        for (int i = 0; i < count; i++) {
            var offset = Vec3.ZERO;
            if (i > 0) {
                // Slot 0 sits at the start. With more than three phantoms the others are spread
                // evenly on a ring, for example 7 gives six slots 60 degrees apart and 5 gives
                // four slots 90 degrees apart, at radius 1.7 times width. With three phantoms,
                // slots 1 and 2 sit right and left at 1.45 times width.
                double angle = count > 3 ? (i - 1) * Math.PI * 2 / (count - 1) : i == 1 ? 0 : Math.PI;
                offset = right.scale(Math.cos(angle) * (count > 3 ? 1.7 : 1.45) * width)
                        .add(up.scale(Math.sin(angle) * (count > 3 ? 1.7 : 1.45) * width));
            }
            var muzzle = start.add(offset);
            // The forward chunk is not proof that spawn-time side chunks are loaded; never clip or trace through void.
            if (!((ServerLevel) player.level()).hasChunksAt(BlockPos.containing(start), BlockPos.containing(muzzle)))
                muzzle = start;
            BlockHitResult originCollision = ((ServerLevel) player.level()).clip(new ClipContext(
                    start, muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // If a block lies between the start and the muzzle, the phantom starts at the start
            // point instead.
            if (originCollision.getType() == HitResult.Type.BLOCK) muzzle = start;
            // Lead phantoms (slot 0) of the saber and spear arts are drawn larger than their
            // escorts.
            float size = switch (technique) {
                case SEVEN_STARS_SWORD_CANON -> 0.62f;
                case MOUNTAIN_CLEAVING_SABER -> i == 0 ? 1.25f : 0.8f;
                case AZURE_DRAGON_SPEAR_ART -> i == 0 ? 1.15f : 0.8f;
                case HEAVENLY_DEMON_GOD_SABER -> i == 0 ? 1.4f : 0.95f;
                default -> 0.72f;
            };
            result.add(trace(player, technique, muzzle, direction, range, (float) (size * width), i));
        }
        return List.copyOf(result);
    }

    private static CultivationVisualPayload trace(LivingEntity player, TechniqueDefinition technique, Vec3 start,
            Vec3 direction, double range, float size, int slot) {
        var right = across(direction);
        var up = right.cross(direction).normalize();
        // Shorten the trace one block at a time until its far end lies in loaded chunks.
        double loadedRange = range;
        // Steps the range down by whole blocks, so 10.5 tries 10.5, 9.5 and so on until the far
        // end is loaded.
        while (loadedRange > 0 && !((ServerLevel) player.level()).hasChunksAt(BlockPos.containing(start),
                BlockPos.containing(start.add(direction.scale(loadedRange))))) loadedRange--;
        // With no loaded range, a minimal one-tick flight payload is returned.
        if (loadedRange <= 0) return new CultivationVisualPayload(CultivationVisualPayload.WEAPON_FLIGHT,
                technique.ordinal(), player.getId(), start, start.add(direction.scale(0.01)), 1, size);
        var endTrace = ((ServerLevel) player.level()).clip(new ClipContext(
                start, start.add(direction.scale(loadedRange)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                player));
        boolean reachesLimit = false;
        var end = endTrace.getType() == HitResult.Type.BLOCK ? endTrace.getLocation()
                : start.add(direction.scale(loadedRange));
        // A hit right at the start would give zero length; a tiny step forward keeps the direction
        // defined.
        if (start.distanceTo(end) < 0.001) end = start.add(direction.scale(0.001));
        double remaining = start.distanceTo(end);
        var result = new ArrayList<Vec3>();
        result.add(start);
        var previous = start;
        // Sample up to the endpoint itself so a close target is still reached.
        int segments = Math.max(1, (int) Math.ceil(remaining / 0.5));
        // The spiral amplitude grows with distance but is capped: a 10-block path gives 0.35, held
        // to 0.3 for slot 0 and kept at 0.35 for the others.
        double amplitude = Math.min(slot == 0 ? 0.3 : 0.48, remaining * 0.035);
        // Offsets each slot's starting rotation so the phantoms do not spiral in step.
        double phase = slot * 2.399963;
        for (int i = 1; i <= segments; i++) {
            double fraction = (double) i / segments;
            // sin squared is zero at both ends, so the path leaves the start and reaches the end
            // exactly and swings widest halfway.
            double bend = Math.pow(Math.sin(Math.PI * fraction), 2);
            // The rotation turns one and a half full circles over the whole path.
            double rotation = phase + fraction * Math.PI * 3;
            var point = start.lerp(end, fraction).add(right.scale(Math.cos(rotation) * amplitude * bend))
                    .add(up.scale(Math.sin(rotation) * amplitude * bend));
            // Stop the path at unloaded chunks or at the first block hit.
            if (!((ServerLevel) player.level()).hasChunksAt(BlockPos.containing(previous), BlockPos.containing(point)))
                break;
            var collision = ((ServerLevel) player.level()).clip(
                    new ClipContext(previous, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // A block hit mid-path ends the path at the hit point and makes it an impact.
            if (collision.getType() == HitResult.Type.BLOCK) {
                point = collision.getLocation();
                reachesLimit = true;
            } else if (i == segments && endTrace.getType() == HitResult.Type.BLOCK) reachesLimit = true;
            // Points almost on top of the previous one are skipped to avoid zero-length segments.
            if (point.distanceToSqr(previous) > 0.00000001) result.add(point);
            previous = point;
            if (reachesLimit) break;
        }
        // A visual must always have a finite orientation and endpoint,
        // even if every later sampled chunk is unavailable.
        if (result.size() == 1) result.add(start.add(direction.scale(0.001)));
        end = result.getLast();
        // Flight ticks are preparation plus path length over SPEED, rounded up, plus linger time;
        // for example a 10-block impact path lasts preparation + 5 + 24 ticks.
        int flight = TechniqueChoreography.preparation(technique) + (int) Math.ceil(pathLength(result) / SPEED)
                + (reachesLimit ? LODGE_TICKS : 6);
        return new CultivationVisualPayload(reachesLimit ? CultivationVisualPayload.WEAPON_IMPACT : CultivationVisualPayload.WEAPON_FLIGHT, technique.ordinal(), player.getId(), start, end,
                Math.max(1, flight), size, result);
    }

    public static double pathLength(List<Vec3> path) {
        double result = 0;
        for (int i = 1; i < path.size(); i++) result += path.get(i - 1).distanceTo(path.get(i));
        return result;
    }

    /**
     * Unlike the tick count in trace, this is not rounded, so it gives the fractional age at which
     * the tip reaches the end.
     */
    public static double arrival(CultivationVisualPayload payload) {
        return preparation(payload)
                + (payload.path().size() >= 2 ? pathLength(payload.path()) : payload.start().distanceTo(payload.end()))
                        / SPEED;
    }

    public static int preparation(CultivationVisualPayload payload) {
        // The payload stores the technique as an ordinal, so it indexes straight into values().
        return TechniqueChoreography.preparation(TechniqueDefinition.values()[payload.technique()]);
    }

    public static boolean lodged(CultivationVisualPayload payload, double age) {
        return payload.mode() == CultivationVisualPayload.WEAPON_IMPACT && age >= arrival(payload);
    }

    /**
     * The tip moves SPEED per unit of age after preparation, walking the segments in order. Past
     * the end, an impact payload stays at its endpoint, while a flight payload keeps going along
     * its last segment's direction.
     */
    public static Vec3 tipAt(CultivationVisualPayload payload, double age) {
        var path = payload.path().size() >= 2 ? payload.path() : List.of(payload.start(), payload.end());
        double distance = Math.max(0, age - preparation(payload)) * SPEED;
        for (int i = 1; i < path.size(); i++) {
            var segmentStart = path.get(i - 1);
            var segmentEnd = path.get(i);
            double length = segmentStart.distanceTo(segmentEnd);
            // Zero-length segments are skipped, because subtracting their length leaves the
            // distance unchanged.
            if (length > 0.000001 && distance <= length) return segmentStart.lerp(segmentEnd, distance / length);
            distance -= length;
        }
        return payload.mode() == CultivationVisualPayload.WEAPON_IMPACT ? payload.end()
                : payload.end().add(path.getLast().subtract(path.get(path.size() - 2)).normalize()
                        .scale(Math.max(0, distance)));
    }

    public static Vec3 directionAt(CultivationVisualPayload payload, double age) {
        // Keeps the sampled age within 0.05 of the path's ends so the finite difference below
        // stays on the path.
        double clamped = Math.min(Math.max(0.05, age), Math.max(0.05, arrival(payload) - 0.05));
        var vector = tipAt(payload, clamped + 0.05).subtract(tipAt(payload, clamped - 0.05)).normalize();
        // If both samples land on the same point, the straight start-to-end direction is used
        // instead.
        if (vector.lengthSqr() < 0.001) vector = payload.end().subtract(payload.start()).normalize();
        return vector;
    }
}
