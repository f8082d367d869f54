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

    /** Turns the player's head (mouse) to look at a point, on both sides. */
    public static void lookAt(Vec3 target) {
        ServerPlayer player = Host.serverPlayer();
        Vec3 d = target.subtract(player.getEyePosition());
        float yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float xRot = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        player.setYRot(yRot);
        player.setXRot(xRot);
        LocalPlayer local = Host.clientPlayer();
        if (local != null) {
            local.setYRot(yRot);
            local.setXRot(xRot);
        }
    }

    /** Turns the player's head (server and client): yaw in degrees, pitch 90 looks straight down. */
    public static void look(float yRot, float xRot) {
        Host.serverPlayer().setYRot(yRot);
        Host.serverPlayer().setXRot(xRot);
        LocalPlayer local = Host.clientPlayer();
        if (local != null) {
            local.setYRot(yRot);
            local.setXRot(xRot);
        }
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
