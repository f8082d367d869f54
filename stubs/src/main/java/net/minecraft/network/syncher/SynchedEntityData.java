// Stand-in for Minecraft's SynchedEntityData (net.minecraft.network.syncher): a real key/value store of entity values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> items) {
        this.entity = entity;
        this.items = items;
    }

    /** Ids continue after the ids already handed to the superclasses, so keys never collide within one entity. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        // No upper bound is checked; Minecraft throws once a class would receive an id above 254.
        int id = nextId(clazz);
        NEXT_ID.put(clazz, id + 1);
        return serializer.createAccessor(id);
    }

    private static int nextId(Class<?> clazz) {
        Integer own = NEXT_ID.get(clazz);
        if (own != null) {
            return own;
        }
        Class<?> parent = clazz.getSuperclass();
        return parent == null ? 0 : nextId(parent);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = items.get(key.id());
        if (item == null) {
            throw new IllegalArgumentException("Data value id " + key.id() + " was not defined for " + entity);
        }
        return (DataItem<T>) item;
    }

    public boolean hasItem(EntityDataAccessor<?> key) {
        return items.containsKey(key.id());
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !java.util.Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            entity.onSyncedDataUpdated(key);
        }
    }

    /**
     * Nothing in this stub ever clears the flag, unlike Minecraft, where packDirty resets it after
     * collecting the changed values.
     */
    public boolean isDirty() {
        return dirty;
    }

    public static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() {
            return accessor;
        }

        public T getValue() {
            return value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (items.containsKey(key.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.id());
            }
            items.put(key.id(), new DataItem<>(key, value));
            return this;
        }

        public SynchedEntityData build() {
            // Gaps in the ids are accepted here; Minecraft's builder throws when any id below the
            // class's defined count has no value.
            return new SynchedEntityData(entity, items);
        }
    }
}
