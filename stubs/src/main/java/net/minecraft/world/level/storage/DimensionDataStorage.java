// Stand-in for Minecraft's DimensionDataStorage (net.minecraft.world.level.storage): named SavedData kept in memory; save() snapshots to NBT.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** Last saved NBT per name; a fresh storage can be seeded from it to simulate a reload. */
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) { this.registries = registries; }

    public DimensionDataStorage() { this(null); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        CompoundTag tag = saved.get(name);
        if (tag == null) return null;
        T loaded = factory.deserializer().apply(tag.getCompound("data"), registries);
        cache.put(name, loaded);
        return loaded;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry to its NBT snapshot. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) saved.put(name, data.save(registries));
        });
    }

    public Map<String, CompoundTag> getSavedTags() { return saved; }

    public Map<String, SavedData> getCache() { return cache; }
}
