package com.altarel.eternalcultivation.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The Lost Cities sphere centres that have been given a guardian, kept in the level's saved data so
 * a centre never gets a second one.
 */
public final class LostCitiesGuardianData extends SavedData {
    /** Keys are BlockPos.asLong of the sphere centre. */
    private final Set<Long> guarded = new HashSet<>();

    public static LostCitiesGuardianData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(LostCitiesGuardianData::new, LostCitiesGuardianData::load),
                "eternal_cultivation_lost_cities_guardians");
    }

    /** Returns true only when the centre was not recorded before. */
    public boolean markGuarded(BlockPos center) {
        if (!guarded.add(center.asLong())) return false;
        setDirty();
        return true;
    }

    public boolean contains(BlockPos center) {
        return guarded.contains(center.asLong());
    }

    private static LostCitiesGuardianData load(CompoundTag tag, HolderLookup.Provider registries) {
        LostCitiesGuardianData data = new LostCitiesGuardianData();
        for (long center : tag.getLongArray("Guarded")) data.guarded.add(center);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("Guarded", guarded.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
}
