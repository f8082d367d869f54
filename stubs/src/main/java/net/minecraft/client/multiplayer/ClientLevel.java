// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the client-side level; entities and state come from Level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof AbstractClientPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    /** Adds an entity received from the server. */
    public void addEntity(Entity entity) {
        // Unlike Minecraft, which first removes any entity with the same id, this stub just passes
        // the entity to addFreshEntity.
        addFreshEntity(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public int getEntityCount() {
        int count = 0;
        for (Entity ignored : getAllEntities()) count++;
        return count;
    }
}
