/*
 * Supplies the active list of sect contracts: a built-in catalog made from every SectMission,
 * which a registered override replaces. Catalog checks its contents on construction and answers
 * lookups and unlock counts.
 */
package com.altarel.eternalcultivation.sect;

import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class SectMissions {
    public static final String DEFAULT_ID = "eternal_cultivation:default";
    /**
     * volatile, so threads calling catalog() see a newly registered override.
     */
    private static volatile Catalog override;
    private SectMissions() {}

    public record Catalog(String id, List<SectContract> missions) {
        /**
         * Parsing rejects a malformed id, and the list is copied. A catalog must hold 1 to 256
         * contracts with distinct ids.
         */
        public Catalog { ResourceLocation.parse(id); missions = List.copyOf(missions);
            if (missions.isEmpty() || missions.size() > 256 || missions.stream().map(SectContract::id).distinct().count() != missions.size())
                throw new IllegalArgumentException("Invalid sect catalog: " + id); }
        public SectContract find(String contract) { return missions.stream().filter(mission -> mission.id().equals(contract)).findFirst().orElse(null); }
        public int indexOf(String contract) { for (int index = 0; index < missions.size(); index++) if (missions.get(index).id().equals(contract)) return index; return -1; }
        public boolean finite() { return missions.stream().noneMatch(SectContract::repeatable); }
        /**
         * With no repeatable contracts, counts this catalog's contracts whose ids are in the
         * claimed set and ignores other claimed ids; otherwise returns the completed total.
         */
        public int unlockCount(SectProgress progress) { return finite() ? (int) missions.stream().filter(mission -> progress.claimed().contains(mission.id())).count() : progress.completed(); }
    }

    /**
     * A holder class, so the built-in catalog is built on the first standalone() call.
     */
    private static final class Native { private static final Catalog CATALOG = new Catalog(DEFAULT_ID,
            Arrays.stream(SectMission.values()).map(SectContract::standalone).toList()); }
    public static Catalog standalone() { return Native.CATALOG; }
    public static Catalog catalog() { return override == null ? standalone() : override; }
    /**
     * Once an override is set, the same id may replace it and a different id throws.
     */
    public static void registerOverride(Catalog catalog) { if (override != null && !override.id().equals(catalog.id())) throw new IllegalStateException("Another sect catalog is already registered"); override = catalog; }
}
