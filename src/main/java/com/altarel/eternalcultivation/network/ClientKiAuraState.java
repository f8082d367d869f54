/*
 * Keeps one ki aura entry per player UUID on the client, filled from KiAuraPayload messages.
 * accept adds, replaces or removes entries, and an entry also expires LIFETIME ticks after its
 * last packet, so an aura disappears unless the server resends it. fade and emergence turn the
 * local tick clock plus the partial tick into 0..1 factors for rendering, and get returns an entry
 * only when its entity id and dimension match the caller's.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.effect.KiAuraProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class ClientKiAuraState {
    /**
     * received is the clock value of the latest packet; activated is when the aura began, and it
     * survives refreshes while meditation continues.
     */
    public record Entry(KiAuraPayload packet, long received, long activated) { }
    /**
     * CAPACITY bounds the number of distinct players; LIFETIME is measured in ticks since the last
     * received packet.
     */
    public static final int CAPACITY = 128, LIFETIME = 240;

    private static final Map<UUID, Entry> ENTRIES = new HashMap<>();
    private static long clock;
    private ClientKiAuraState() { }

    public static void accept(KiAuraPayload payload) {
        // Checked before the remove branch too, so an invalid removal is ignored as well.
        if (payload.entityId() < 0 || !payload.profile().valid()) return;
        // A removal only takes effect when the stored entry has the same entity id and dimension,
        // so a removal aimed at another entity or dimension leaves the current entry alone.
        if (payload.remove()) {
            Entry old = ENTRIES.get(payload.player());
            if (old != null && old.packet.entityId() == payload.entityId()
                    && old.packet.dimension().equals(payload.dimension()))
                ENTRIES.remove(payload.player());
            return;
        }
        // Once 128 players are stored, new players are ignored while stored ones keep updating.
        if (!ENTRIES.containsKey(payload.player()) && ENTRIES.size() >= CAPACITY) return;
        Entry old = ENTRIES.get(payload.player());
        // If both packets have MEDITATING for the same entity and dimension, activated is kept so
        // emergence doesn't replay.
        boolean continuousAura = old != null && old.packet.entityId() == payload.entityId()
                && old.packet.dimension().equals(payload.dimension()) && old.packet.profile().flag(KiAuraProfile.MEDITATING)
                && payload.profile().flag(KiAuraProfile.MEDITATING);
        ENTRIES.put(payload.player(), new Entry(payload, clock,
                continuousAura ? old.activated : clock));
    }

    public static Entry get(UUID uuid, int entityId, ResourceLocation dimension) {
        Entry entry = ENTRIES.get(uuid);
        return entry == null || entry.packet.entityId() != entityId
                || !entry.packet.dimension().equals(dimension) ? null : entry;
    }

    /** Fades out over the last twenty ticks of the entry's lifetime. */
    public static float fade(Entry entry, float partial) {
        // Example: received 100, clock 320, partial 0.5 gives (240 - 220 - 0.5) / 20 = 0.975; at
        // clock 340 the result clamps to 0.
        return Math.clamp((LIFETIME - (clock - entry.received) - partial) / 20.0F, 0.0F, 1.0F);
    }

    /** Smoothstep ease-in over eighteen ticks after activation. */
    public static float emergence(Entry entry, float partial) {
        // Example: 9 ticks after activation with partial 0, t is 0.5 and the eased result is 0.5 *
        // 0.5 * 2 = 0.5.
        double t = Math.clamp((clock - entry.activated + partial) / 18.0D, 0.0D, 1.0D);
        return (float) (t * t * (3.0D - 2.0D * t));
    }

    public static void tick() {
        clock++;
        // An entry received at clock 100 is removed on the tick that brings the clock to 340.
        ENTRIES.values().removeIf(entry -> clock - entry.received >= LIFETIME);
    }

    public static void retainDimension(ResourceLocation dimension) {
        // Drops every entry whose dimension differs from the given one.
        ENTRIES.values().removeIf(entry -> !entry.packet.dimension().equals(dimension));
    }

    public static int size() { return ENTRIES.size(); }

    public static void clear() { ENTRIES.clear(); clock = 0L; }
}
