// Stand-in for the client's movement and the host's travel: the player walks, sneaks, teleports or changes dimension.
package standin;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public final class HostMoves {
    private HostMoves() {}

    /** The move packet: the player stands at the spot (server and client), on the ground when the block below has a sturdy top at its feet. */
    public static void walkTo(double x, double y, double z) {
        ServerPlayer player = Host.serverPlayer();
        player.moveTo(x, y, z, player.getYRot(), player.getXRot());
        player.setOnGround(onFloor(player));
        LocalPlayer local = Host.clientPlayer();
        if (local != null) {
            local.moveTo(x, y, z, player.getYRot(), player.getXRot());
            local.setOnGround(player.onGround());
        }
    }

    private static boolean onFloor(Entity entity) {
        BlockPos below = BlockPos.containing(entity.getX(), entity.getY() - 0.01, entity.getZ());
        return entity.getY() - Math.floor(entity.getY()) < 1.0E-4
                && entity.level().getBlockState(below).isFaceSturdy(entity.level(), below, Direction.UP);
    }

    /** The mouse: the player (and the client's copy when it is the host's player) looks at a point. */
    public static void lookAt(ServerPlayer player, Vec3 target) {
        Vec3 d = target.subtract(player.getEyePosition());
        float yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float xRot = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        turn(player, yRot, xRot);
        LocalPlayer local = Host.clientPlayer();
        if (player == Host.serverPlayer() && local != null) turn(local, yRot, xRot);
    }

    /** Turns the host player's head (server and client): yaw in degrees (0 = south), pitch 90 looks straight down. */
    public static void look(float yRot, float xRot) {
        turn(Host.serverPlayer(), yRot, xRot);
        LocalPlayer local = Host.clientPlayer();
        if (local != null) turn(local, yRot, xRot);
    }

    private static void turn(Entity entity, float yRot, float xRot) {
        entity.setYRot(yRot);
        entity.setXRot(xRot);
        entity.setYHeadRot(yRot);
    }

    /** Holds or lets go of the sneak key. */
    public static void sneak(boolean down) {
        Host.serverPlayer().setShiftKeyDown(down);
        LocalPlayer local = Host.clientPlayer();
        if (local != null) local.setShiftKeyDown(down);
    }

    /** A teleport (as /tp does): EntityTeleportEvent first; returns false when a handler cancelled it. */
    public static boolean teleport(double x, double y, double z) {
        ServerPlayer player = Host.serverPlayer();
        if (Host.post(new EntityTeleportEvent.TeleportCommand(player, x, y, z)).isCanceled()) return false;
        walkTo(x, y, z);
        return true;
    }

    /** Travel to another dimension (as a portal does); returns false when EntityTravelToDimensionEvent was cancelled. */
    public static boolean travel(ResourceKey<Level> dimension, double x, double y, double z) {
        ServerPlayer player = Host.serverPlayer();
        ServerLevel target = Host.level(dimension);
        if (player.changeDimension(new DimensionTransition(target, new Vec3(x, y, z), Vec3.ZERO, player.getYRot(), player.getXRot(),
                DimensionTransition.DO_NOTHING)) == null) return false;
        Host.tick(1);
        walkTo(x, y, z);
        return true;
    }
}
