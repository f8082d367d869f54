// Stand-in for NeoForge's RegisterSpawnPlacementsEvent (net.neoforged.neoforge.event.entity): collects spawn rules per entity type.
package net.neoforged.neoforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Entry<?>> entries;

    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, Entry<?>> entries) { this.entries = entries; }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Entry<?> existing = entries.get(entityType);
        if (existing != null && operation == Operation.REPLACE || existing == null) {
            entries.put(entityType, new Entry<>(entityType, placementType, heightmap, predicate));
        } else if (operation == Operation.AND || operation == Operation.OR) {
            @SuppressWarnings("unchecked") SpawnPlacements.SpawnPredicate<T> old = (SpawnPlacements.SpawnPredicate<T>) existing.predicate();
            SpawnPlacements.SpawnPredicate<T> combined = operation == Operation.AND
                    ? (t, l, r, p, rnd) -> old.test(t, l, r, p, rnd) && predicate.test(t, l, r, p, rnd)
                    : (t, l, r, p, rnd) -> old.test(t, l, r, p, rnd) || predicate.test(t, l, r, p, rnd);
            entries.put(entityType, new Entry<>(entityType, existing.placementType(), existing.heightmap(), combined));
        }
    }

    public Map<EntityType<?>, Entry<?>> getEntries() { return entries; }

    public record Entry<T extends Entity>(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate) {
    }

    public enum Operation { OR, AND, REPLACE }
}
