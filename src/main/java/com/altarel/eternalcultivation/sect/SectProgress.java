/*
 * Holds one player's immutable sect mission state, saved through CODEC: merit, completed count,
 * active mission index, progress, ready time, catalog id, active contract id and claimed one-time
 * contract ids. Every transition (normalize, advance, accept, finish, cancel, spend) returns a new
 * instance through the canonical constructor, which clamps and repairs the values. The mission
 * index mirrors activeId within a catalog. normalize recomputes it and clears state that no longer
 * fits the given catalog.
 */
package com.altarel.eternalcultivation.sect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public record SectProgress(int merit, int completed, int mission, int progress, long readyAt, String catalogId,
        String activeId, List<String> claimed) {
    /**
     * Every field is optional. Missing data gives mission -1 (none), ready time 0, the default
     * catalog, an empty active id and no claims.
     */
    public static final Codec<SectProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("merit", 0).forGetter(SectProgress::merit),
            Codec.INT.optionalFieldOf("completed", 0).forGetter(SectProgress::completed),
            Codec.INT.optionalFieldOf("mission", -1).forGetter(SectProgress::mission),
            Codec.INT.optionalFieldOf("progress", 0).forGetter(SectProgress::progress),
            Codec.LONG.optionalFieldOf("ready_at", 0L).forGetter(SectProgress::readyAt),
            Codec.STRING.optionalFieldOf("catalog", SectMissions.DEFAULT_ID).forGetter(SectProgress::catalogId),
            Codec.STRING.optionalFieldOf("active_id", "").forGetter(SectProgress::activeId),
            Codec.STRING.listOf().optionalFieldOf("claimed", List.of()).forGetter(SectProgress::claimed)
    ).apply(i, (merit, completed, mission, progress, readyAt, catalog, active, claimed) ->
            new SectProgress(merit, completed, mission, progress, readyAt, catalog, active, claimed)));

    public SectProgress {
        // Merit and completed are clamped to 0 to 1,000,000, progress to 0 to 100,000, and a
        // negative readyAt to 0. A mission outside 0 to 255 becomes -1. This clamping keeps spend
        // and advance in range.
        merit = Math.clamp(merit, 0, 1_000_000);
        completed = Math.clamp(completed, 0, 1_000_000);
        mission = mission >= 0 && mission < 256 ? mission : -1;
        progress = Math.clamp(progress, 0, 100_000);
        readyAt = Math.max(0L, readyAt);
        // Duplicate claims are removed and the first order is kept.
        claimed = claimed.stream().distinct().toList();
        // A record on the default catalog with an index but no active id gets its id from the
        // SectMission enum. Index 0 becomes eternal_cultivation: plus the first constant's name in
        // lowercase. An index past the enum leaves the id empty.
        if (activeId.isEmpty() && catalogId.equals(SectMissions.DEFAULT_ID) && mission >= 0
                && mission < SectMission.values().length) {
            activeId = "eternal_cultivation:"
                    + SectMission.values()[mission].name()
                    .toLowerCase(Locale.ROOT);
        }
    }

    public SectProgress(int merit, int completed, int mission, int progress, long readyAt) {
        this(merit, completed, mission, progress, readyAt, SectMissions.DEFAULT_ID, "", List.of());
    }

    /**
     * The starting state has no merit, no active mission, ready time 0 and the default catalog.
     */
    public static SectProgress initial() { return new SectProgress(0, 0, -1, 0, 0L); }

    /**
     * Three outcomes. A different catalog clears the mission, progress and ready time but keeps
     * merit, completed and claims. An active id missing from the catalog, or a one-time contract
     * already claimed, clears only the mission and progress. Otherwise the index is recomputed
     * from activeId, so reordering the catalog keeps the right contract.
     */
    public SectProgress normalize(SectMissions.Catalog catalog) {
        if (!catalogId.equals(catalog.id()))
            return new SectProgress(merit, completed, -1, 0, 0L, catalog.id(), "", claimed);
        SectContract active = catalog.find(activeId);
        if (active == null || (!active.repeatable() && claimed.contains(activeId)))
            return new SectProgress(merit, completed, -1, 0, readyAt, catalogId, "", claimed);
        return new SectProgress(merit, completed, catalog.indexOf(activeId), progress, readyAt, catalogId,
                activeId, claimed);
    }

    public SectProgress advance() {
        // Progress stops rising at 100,000 because of the constructor clamp.
        return new SectProgress(merit, completed, mission, progress + 1, readyAt, catalogId, activeId, claimed);
    }
    /**
     * Accepting resets progress to 0 and keeps the current ready time. An index from indexOf
     * outside 0 to 255 is stored as -1 while the id is still kept.
     */
    public SectProgress accept(SectMissions.Catalog catalog, SectContract contract) {
        return new SectProgress(merit, completed, catalog.indexOf(contract.id()), 0, readyAt, catalog.id(),
                contract.id(), claimed);
    }
    /**
     * Pays the contract's reward, counts one completion and clears the active contract. A
     * repeatable contract becomes ready again 1,200 ticks later, one minute at 20 ticks per
     * second. A one-time contract is ready at now and is added to claimed once.
     */
    public SectProgress finish(SectContract contract, long now) {
        List<String> updated = new ArrayList<>(claimed);
        if (!contract.repeatable() && !updated.contains(contract.id())) updated.add(contract.id());
        return new SectProgress(merit + contract.reward(), completed + 1, -1, 0,
                contract.repeatable() ? now + 1_200L : now, catalogId, "", updated);
    }
    public SectProgress cancel(long now) {
        // A cancel delays readiness by at least 200 ticks but never shortens a longer wait. With
        // readyAt at now+1200, the value stays now+1200.
        return new SectProgress(merit, completed, -1, 0, Math.max(readyAt, now + 200L), catalogId, "", claimed);
    }
    /**
     * No balance check happens here. Spending 10 with 5 merit gives 0 through the constructor
     * clamp, not -5.
     */
    public SectProgress spend(int amount) {
        return new SectProgress(merit - amount, completed, mission, progress, readyAt, catalogId, activeId, claimed);
    }
}
