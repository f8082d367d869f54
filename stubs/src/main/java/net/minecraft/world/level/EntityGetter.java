// Stand-in for Minecraft's EntityGetter (net.minecraft.world.level): entity and player lookups by box, class or UUID.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate);

    List<? extends Player> players();

    /**
     * Passes every entity, spectators included. Minecraft's default filter here leaves out
     * spectator players.
     */
    default List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, entity -> true); }

    /**
     * Likewise passes spectators, which Minecraft's default filter leaves out.
     */
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, entity -> true); }

    /** creativeOrSpectatorExcluded=true skips creative and spectator players; false skips only spectators. */
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOrSpectatorExcluded) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player player : players()) {
            if (!player.isAlive() || player.isSpectator() || creativeOrSpectatorExcluded && player.isCreative()) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestDist) {
                best = player;
                bestDist = d;
            }
        }
        return best;
    }

    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    default Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player player : players()) {
            if (predicate != null && !predicate.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestDist) {
                best = player;
                bestDist = d;
            }
        }
        return best;
    }

    default boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        for (Player player : players()) {
            if (player.isAlive() && !player.isSpectator() && player.distanceToSqr(x, y, z) < distance * distance) return true;
        }
        return false;
    }

    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) if (uuid.equals(player.getUUID())) return player;
        return null;
    }
}
