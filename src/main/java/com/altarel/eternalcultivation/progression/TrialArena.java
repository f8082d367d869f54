/*
 * Keeps a player who is in a trial inside a cylindrical arena. On each post-tick while the trial
 * is current, enforce strips flight, gliding and riding, stops upward motion near the ceiling and
 * pulls the player back in if they leave. It saves the original flight permission once under
 * OLD_FLIGHT and adds the LOCK modifier; restore undoes both on tick or login once no trial is
 * active. Teleports that target a point outside the arena are cancelled, and so is every dimension
 * change while a trial is active.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.network.CultivationVisualPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class TrialArena {
    private static final ResourceLocation LOCK =
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "trial_grounding");

    private static final String OLD_FLIGHT = "EternalTrialOldFlight";

    private TrialArena() {}

    /**
     * The arena is a cylinder of horizontal radius 11.6 blocks (11.6 squared is 134.56), reaching
     * from 0.3 below the center's y to 1.5 above it; for example, an offset of (10, 0.5, 5) gives
     * 125, so it is inside.
     */
    public static boolean inside(Vec3 position, Vec3 center) {
        return position.subtract(center).horizontalDistanceSqr() <= 134.56D
                && position.y >= center.y - 0.30D
                && position.y <= center.y + 1.50D;
    }

    public static void enforce(CultivationTrials.Trial trial) {
        ServerPlayer player = trial.player;
        CompoundTag data = player.getPersistentData();
        // The value is stored only when absent, because after the first tick mayfly is already
        // forced false and overwriting would lose the real original permission.
        if (!data.contains(OLD_FLIGHT)) {
            data.putBoolean(OLD_FLIGHT, player.getAbilities().mayfly);
        }

        AttributeInstance flight = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        if (flight != null && !flight.hasModifier(LOCK)) {
            // ADD_MULTIPLIED_TOTAL with -1 multiplies the final value by zero, so creative flight
            // evaluates to 0 for as long as the modifier stays.
            flight.addTransientModifier(new AttributeModifier(
                    LOCK,
                    -1,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        if (player.getAbilities().mayfly || player.getAbilities().flying) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }

        if (player.isFallFlying()) {
            player.stopFallFlying();
        }
        if (player.isPassenger()) {
            player.stopRiding();
        }

        Vec3 relative = player.position().subtract(trial.center);
        Vec3 motion = player.getDeltaMovement();
        // Above 1.3 blocks over the center, any upward speed is replaced by a slight fall;
        // hurtMarked makes the server send the changed motion to the client.
        if (relative.y > 1.30D && motion.y > 0.0D) {
            player.setDeltaMovement(motion.x, -0.08D, motion.z);
            player.hurtMarked = true;
        }

        if (!inside(player.position(), trial.center)) {
            double horizontal = Math.sqrt(relative.horizontalDistanceSqr());
            // Offsets beyond 11.5 blocks are scaled to 11.45 in the same direction, just inside
            // the 11.6 radius, so (20, 0, 0) becomes (11.45, 0, 0); otherwise the player only left
            // vertically and keeps their horizontal offset.
            Vec3 inward = horizontal > 11.50D
                    ? new Vec3(relative.x / horizontal * 11.45D, 0.0D,
                    relative.z / horizontal * 11.45D)
                    : new Vec3(relative.x, 0.0D, relative.z);
            // Height is clamped to 0 to 1.25 above the center, which lies within the -0.3 to 1.5
            // band that inside accepts.
            Vec3 destination = trial.center.add(inward)
                    .add(0.0D, Math.clamp(relative.y, 0.0D, 1.25D), 0.0D);
            // Candidates are tried in turn: the clamped point, the last recorded safe spot, then
            // the center; if none is free, nothing moves and the next tick tries again.
            if (!safe(player, destination)) {
                destination = trial.safePosition;
            }
            if (!safe(player, destination)) {
                destination = trial.center;
            }
            if (safe(player, destination)) {
                player.connection.teleport(destination.x, destination.y, destination.z,
                        player.getYRot(), player.getXRot());
                player.setDeltaMovement(Vec3.ZERO);
                player.hurtMarked = true;
                player.fallDistance = 0.0F;
            }
        } else if (relative.y < 0.15D && player.onGround() && safe(player, player.position())) {
            trial.safePosition = player.position();
        }
    }

    /**
     * A position is usable when its chunk is loaded and the player's current bounding box, moved
     * there, collides with nothing.
     */
    private static boolean safe(ServerPlayer player, Vec3 position) {
        return player.serverLevel().hasChunkAt(BlockPos.containing(position))
                && player.serverLevel().noCollision(player, player.getBoundingBox()
                .move(position.subtract(player.position())));
    }

    public static void show(CultivationTrials.Trial trial, int duration) {
        new CultivationVisualPayload(CultivationVisualPayload.ARENA, 0, trial.player.getId(), trial.center,
                trial.center, duration, 12.0F).broadcast(trial.level);
    }

    /**
     * LOCK is removed first so that the attribute value read below no longer includes the zeroing
     * multiplier; mayfly comes back true for creative or spectator players, an originally
     * flying-capable player, or any remaining attribute grant.
     */
    public static void restore(ServerPlayer player) {
        AttributeInstance flight = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        if (flight != null) {
            flight.removeModifier(LOCK);
        }
        CompoundTag data = player.getPersistentData();
        if (data.contains(OLD_FLIGHT)) {
            boolean creativeAttribute =
                    player.getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT) > 0.0D;
            player.getAbilities().mayfly = player.isCreative() || player.isSpectator()
                    || data.getBoolean(OLD_FLIGHT)
                    || creativeAttribute;
            // Removing the key makes later calls on every tick return early, and flying is cleared
            // so the player lands rather than hovering.
            data.remove(OLD_FLIGHT);
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    /**
     * LOWEST priority runs this after other handlers of the same tick. When a trial exists but the
     * player is dead or in another level, neither branch runs while active still reports true.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CultivationTrials.Trial trial = CultivationTrials.current(player);
        if (trial != null && player.level() == trial.level && player.isAlive()) {
            enforce(trial);
        } else if (!CultivationTrials.active(player)) {
            restore(player);
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // A lock stored in persistent data by an earlier session is cleared at login if no trial
        // is active now.
        if (event.getEntity() instanceof ServerPlayer player
                && !CultivationTrials.active(player)) {
            restore(player);
        }
    }

    @SubscribeEvent
    public static void teleport(EntityTeleportEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CultivationTrials.Trial trial = CultivationTrials.current(player);
        // Teleports to targets inside the arena are still allowed.
        if (trial != null && !inside(event.getTarget(), trial.center)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void dimension(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && CultivationTrials.active(player)) {
            event.setCanceled(true);
        }
    }
}
