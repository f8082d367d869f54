/*
 * Persistent store, kept in the overworld's data storage, that maps each player UUID to one
 * integer cell. get loads or creates it; cell returns the player's existing number or allocates a
 * new one and marks the data dirty so it is saved. load and save round-trip the map through an
 * "Owners" compound keyed by UUID strings.
 */
package com.altarel.eternalcultivation.innerworld;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** One durable inner world cell allocation per player. */
public final class InnerWorldLedger extends SavedData {
    private final Map<UUID, Integer> owners = new HashMap<>();

    public static InnerWorldLedger get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(InnerWorldLedger::new, InnerWorldLedger::load), "eternal_inner_worlds");
    }

    public int cell(UUID player) {
        Integer existing = owners.get(player);
        if (existing != null) return existing;
        // A new cell is the current maximum plus one, so the first player gets 0 and lower gaps
        // are not reused; with cells 0 and 5 held, the next is 6.
        int next = owners.values().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
        if (next >= 1000000) throw new IllegalStateException("Inner World allocation limit reached");
        owners.put(player, next);
        setDirty();
        return next;
    }

    static InnerWorldLedger load(CompoundTag tag, HolderLookup.Provider lookup) {
        InnerWorldLedger data = new InnerWorldLedger();
        CompoundTag entries = tag.getCompound("Owners");
        for (String key : entries.getAllKeys()) {
            int cell = entries.getInt(key);
            // Out-of-range values are dropped on load, matching the bound enforced in cell.
            if (cell >= 0 && cell < 1000000) data.owners.put(UUID.fromString(key), cell);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag entries = new CompoundTag();
        owners.forEach((player, cell) -> entries.putInt(player.toString(), cell));
        tag.put("Owners", entries);
        return tag;
    }
}
