/*
 * Keeps short-lived cultivation visual effects on the client, timed against its own tick counter.
 * accept checks each CultivationVisualPayload and sends it by mode: warnings, reforging, arenas
 * and fields go into maps keyed by owner id, so a new payload replaces the owner's earlier one,
 * and every other mode is appended to a bounded strike list. tick advances the clock and drops
 * expired effects, and clear empties everything and rewinds the clock to zero. The accessors
 * return the live collections themselves.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public final class ClientCultivationVisuals {
    /**
     * born is the clock value when the effect first appeared and drives its animation age; expires
     * is the clock value at which tick removes it.
     */
    public record Visual(CultivationVisualPayload payload, long born, long expires) { }
    private static final List<Visual> STRIKES = new ArrayList<>();
    private static final Map<Integer, Visual> FIELDS = new HashMap<>(), ARENAS = new HashMap<>(),
            REFORGING = new HashMap<>(), WARNINGS = new HashMap<>();
    private static long clock;

    public static Map<Integer, Visual> warnings() { return WARNINGS; }
    private ClientCultivationVisuals() { }

    public static List<Visual> strikes() { return STRIKES; }

    public static Map<Integer, Visual> fields() { return FIELDS; }

    public static Map<Integer, Visual> arenas() { return ARENAS; }

    public static Map<Integer, Visual> reforging() { return REFORGING; }

    public static long clock() { return clock; }

    public static void accept(CultivationVisualPayload payload) {
        // Drops the payload silently if its mode is outside 0..9, its technique index is outside
        // TechniqueDefinition.values(), start or end has a NaN or infinite component, or radius is
        // not finite or lies outside 0..128.
        if (payload.mode() < 0 || payload.mode() > 9
                || payload.technique() < 0 || payload.technique() >= TechniqueDefinition.values().length
                || !Double.isFinite(payload.start().lengthSqr()) || !Double.isFinite(payload.end().lengthSqr())
                || !Float.isFinite(payload.radius()) || payload.radius() < 0 || payload.radius() > 128.0F) return;
        // Each path point must be finite and within 80 blocks of start, since 6,400 is 80 squared;
        // one bad point discards the whole payload.
        for (Vec3 point : payload.path()) if (!Double.isFinite(point.lengthSqr())
                || point.distanceToSqr(payload.start()) > 6_400) return;
        if (payload.mode() == CultivationVisualPayload.WARNING) {
            // A warning with ticks of zero or less clears that owner's warning.
            if (payload.ticks() <= 0) { WARNINGS.remove(payload.owner()); return; }
            Visual old = WARNINGS.get(payload.owner());
            // The old born time is kept when technique, start and end all match, so a resent
            // warning keeps its animation age instead of restarting at zero.
            long born = old != null && old.payload().technique() == payload.technique()
                    && old.payload().start().equals(payload.start())
                    && old.payload().end().equals(payload.end()) ? old.born() : clock;
            // At most 64 owners are stored; a new owner past that cap is ignored, but an existing
            // owner can still refresh. Lifetime is capped at 100 ticks.
            if (WARNINGS.size() < 64 || old != null) WARNINGS.put(payload.owner(),
                    new Visual(payload, born, clock + Math.min(100, payload.ticks())));
        } else if (payload.mode() == CultivationVisualPayload.REFORGING) {
            if (payload.ticks() <= 0) { REFORGING.remove(payload.owner()); return; }
            // Reforging payloads must carry no path, technique 0 and a radius of at most 1;
            // anything else is ignored.
            if (!payload.path().isEmpty() || payload.technique() != 0 || payload.radius() > 1.0F) return;
            // Capped at 32 owners and 40 ticks of lifetime.
            if (REFORGING.size() < 32 || REFORGING.containsKey(payload.owner()))
                REFORGING.put(payload.owner(), new Visual(payload, clock, clock + Math.min(40, payload.ticks())));
        } else if (payload.mode() == CultivationVisualPayload.ARENA) {
            if (payload.ticks() <= 0) { ARENAS.remove(payload.owner()); return; }
            // Capped at 32 owners and 80 ticks of lifetime.
            if (ARENAS.size() < 32 || ARENAS.containsKey(payload.owner()))
                ARENAS.put(payload.owner(), new Visual(payload, clock, clock + Math.min(80, payload.ticks())));
        } else if (payload.mode() == CultivationVisualPayload.FIELD) {
            if (payload.ticks() <= 0) { FIELDS.remove(payload.owner()); return; }
            Visual old = FIELDS.get(payload.owner());
            // Unlike warnings, only technique and start are compared here, so a field whose end
            // moves keeps its age.
            long born = old != null && old.payload().technique() == payload.technique()
                    && old.payload().start().equals(payload.start()) ? old.born() : clock;
            // Capped at 128 owners; lifetime can reach 1,200 ticks.
            if (FIELDS.size() >= 128 && old == null) return;
            FIELDS.put(payload.owner(), new Visual(payload, born, clock + Math.min(1_200, payload.ticks())));
        } else if (payload.ticks() > 0) {
            // With 64 strikes stored, the oldest is dropped first. Example: at clock 10 with ticks
            // 200, the new strike gets expires = 10 + min(80, 200) = 90.
            if (STRIKES.size() >= 64) STRIKES.removeFirst();
            STRIKES.add(new Visual(payload, clock, clock + Math.min(80, payload.ticks())));
        }
    }

    public static void tick() {
        // The clock advances before pruning, so an effect added at clock 10 with ticks 1 (expires
        // 11) is removed on the very next tick.
        clock++;
        STRIKES.removeIf(value -> value.expires <= clock);
        FIELDS.values().removeIf(value -> value.expires <= clock);
        ARENAS.values().removeIf(value -> value.expires <= clock);
        REFORGING.values().removeIf(value -> value.expires <= clock);
        WARNINGS.values().removeIf(value -> value.expires <= clock);
    }

    public static void clear() {
        STRIKES.clear();
        FIELDS.clear();
        ARENAS.clear();
        REFORGING.clear();
        WARNINGS.clear();
        clock = 0L;
    }
}
