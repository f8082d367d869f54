/*
 * Keeps spring defeats in per-level saved data under a single storage name, mapping each anchor's
 * packed position to a guardian UUID; the spring's tick calls contains() to unseal when its
 * tracked guardian matches the stored one.
 */
package com.altarel.eternalcultivation.sect;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Durable jade-spring defeat memory keyed by spring anchor. Kept in the level's saved data,
 * so it outlives the spring's own block entity, and maps each anchor to the UUID of the
 * guardian whose defeat was recorded.
 */
public final class JadeSpringDefeats extends SavedData {
    private final Map<Long, UUID> defeated = new HashMap<>();

    public static JadeSpringDefeats get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(JadeSpringDefeats::new, JadeSpringDefeats::load),
                "eternal_cultivation_jade_spring_defeats");
    }

    public void record(BlockPos anchor, UUID guardian) {
        // A later record for the same anchor replaces the earlier UUID; setDirty makes the storage
        // write it on its next save.
        defeated.put(anchor.asLong(), guardian);
        setDirty();
    }

    public boolean contains(BlockPos anchor, UUID guardian) {
        // Matches only when a guardian is given and equals the stored one, so a null or different
        // UUID never counts as defeated.
        return guardian != null && guardian.equals(defeated.get(anchor.asLong()));
    }

    private static JadeSpringDefeats load(CompoundTag tag, HolderLookup.Provider registries) {
        JadeSpringDefeats data = new JadeSpringDefeats();
        CompoundTag entries = tag.getCompound("Defeated");
        for (String key : entries.getAllKeys()) {
            try {
                // Keys are the decimal packed positions written by save; non-numeric keys and
                // entries without a UUID are skipped.
                if (entries.hasUUID(key)) data.defeated.put(Long.parseLong(key), entries.getUUID(key));
            } catch (NumberFormatException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag entries = new CompoundTag();
        defeated.forEach((pos, uuid) -> entries.putUUID(Long.toString(pos), uuid));
        tag.put("Defeated", entries);
        return tag;
    }
}
