/*
 * Tracks one technique animation per entity id as a countdown in client ticks. update starts or
 * replaces an animation, tick counts each one down and removes it at zero, and age reports the
 * ticks elapsed plus the partial tick for smooth rendering. Every accepted update takes a new
 * sequence number, so a renderer can tell that an animation restarted even when the kind is
 * unchanged.
 */
package com.altarel.eternalcultivation.network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ClientTechniqueAnimationState {
    public static final int NONE = 0;
    public static final int FIST = 1;
    public static final int PALM = 2;
    public static final int JUDGMENT_PALM = 3;
    public static final int SWORD = 4;
    public static final int SABER = 5;
    public static final int SPEAR = 6;
    private static final Map<Integer, AnimationState> ACTIVE = new HashMap<>();
    private static int sequence;
    private ClientTechniqueAnimationState() { }

    public static void update(int entityId, int animationKind, int durationTicks) {
        // Kinds 1 through 10 are accepted; any other kind, or a non-positive duration, clears the
        // entity's animation.
        if (animationKind < FIST || animationKind > 10 || durationTicks <= 0) {
            ACTIVE.remove(entityId);
        } else {
            // Capped at 256 entities; a new entity past the cap is ignored, while an existing one
            // can be replaced.
            if (ACTIVE.size() >= 256 && !ACTIVE.containsKey(entityId)) return;
            // Duration is capped at 100 ticks, and both remaining and total start from it.
            int duration = Math.min(100, durationTicks);
            // Sequence starts at 1 for the first update, so the 0 returned by sequence() always
            // means no animation.
            ACTIVE.put(entityId, new AnimationState(animationKind, duration, duration, ++sequence));
        }
    }

    public static int sequence(int id) {
        AnimationState state = ACTIVE.get(id);
        return state == null ? 0 : state.sequence;
    }

    public static float age(int id, float partial) {
        AnimationState state = ACTIVE.get(id);
        // Example: total 20, remaining 15, partial 0.25 gives an age of 5.25 ticks.
        return state == null ? 0.0F : state.total - state.remainingTicks + partial;
    }

    public static int animationKind(int entityId) {
        AnimationState state = ACTIVE.get(entityId);
        return state == null ? NONE : state.kind();
    }

    public static void tick() {
        Iterator<Map.Entry<Integer, AnimationState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            int remaining = entry.getValue().remainingTicks() - 1;
            // An animation of duration d is removed on the d-th tick after update.
            if (remaining <= 0) iterator.remove();
            else {
                var old = entry.getValue();
                // The record is immutable, so a new one replaces it through entry.setValue, which
                // is allowed during iteration.
                entry.setValue(new AnimationState(old.kind(), remaining, old.total, old.sequence));
            }
        }
    }

    public static void clear() {
        ACTIVE.clear();
    }

    private record AnimationState(int kind, int remainingTicks, int total, int sequence) { }
}
