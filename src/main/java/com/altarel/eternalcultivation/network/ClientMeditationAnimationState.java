/*
 * Tracks which entity ids are meditating and a packed palette value for each. The palette stores
 * realm + 1, negated when demonic, so a single int carries both facts. An id with no palette reads
 * as not demonic and realm 0. The meditating set holds at most 256 ids.
 */
package com.altarel.eternalcultivation.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ClientMeditationAnimationState {
    private static final Set<Integer> MEDITATING_PLAYERS = new HashSet<>();
    private static final Map<Integer, Integer> PALETTES = new HashMap<>();
    public static boolean any() { return !MEDITATING_PLAYERS.isEmpty(); }
    public static boolean demonic(int id) { return PALETTES.getOrDefault(id, 0) < 0; }
    /**
     * Example: a stored -4 reads back as realm 3, and demonic returns true.
     */
    public static int realm(int id) {
        return Math.abs(PALETTES.getOrDefault(id, 1)) - 1;
    }
    public static void update(int id, boolean meditating, boolean demonic, int realm) {
        update(id, meditating);
        // The palette is stored only when the id actually got into the set, so an id refused by
        // the 256 cap has its palette removed. Realm is clamped to 0..10 before adding one, so the
        // value is never zero and the sign survives even for realm 0.
        if (meditating && MEDITATING_PLAYERS.contains(id))
            PALETTES.put(id, (Math.clamp(realm, 0, 10) + 1) * (demonic ? -1 : 1));
        else PALETTES.remove(id);
    }
    private ClientMeditationAnimationState() { }

    public static void update(int entityId, boolean meditating) {
        if (meditating) {
            // New ids beyond 256 are ignored; ids already present stay.
            if (MEDITATING_PLAYERS.size() < 256) MEDITATING_PLAYERS.add(entityId);
        } else {
            MEDITATING_PLAYERS.remove(entityId);
            PALETTES.remove(entityId);
        }
    }

    public static boolean isMeditating(int entityId) {
        return MEDITATING_PLAYERS.contains(entityId);
    }

    public static void clear() {
        MEDITATING_PLAYERS.clear();
        PALETTES.clear();
    }
}
