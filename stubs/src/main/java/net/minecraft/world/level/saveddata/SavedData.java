// Stand-in for Minecraft's SavedData (net.minecraft.world.level.saveddata): a dirty flag plus NBT save, created through a Factory.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    /** Saves into a wrapper tag holding "data" (and clears the dirty flag). */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("data", save(new CompoundTag(), registries));
        setDirty(false);
        return wrapper;
    }

    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               Object type) {
        public Factory(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
            this(constructor, deserializer, null);
        }
    }
}
