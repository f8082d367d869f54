/*
 * Reports the inner world dimension as locked on the server unless a generate call is running on
 * the current thread or SourceEconomy reports a write. generate counts nested calls per thread and
 * restores the previous count even if the action throws.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.source.SourceEconomy;

import net.minecraft.world.level.Level;

/** Locks the inner world dimension against edits except during generation or source writes. */
public final class InnerWorldProtection {
    private static final ThreadLocal<Integer> WRITES = ThreadLocal.withInitial(() -> 0);
    private InnerWorldProtection() {}

    public static boolean locked(Level level) {
        return !level.isClientSide && level.dimension().equals(InnerWorldService.DIMENSION)
                && WRITES.get() == 0 && !SourceEconomy.writing();
    }

    static void generate(Runnable action) {
        int depth = WRITES.get();
        WRITES.set(depth + 1);
        try { action.run(); } finally {
            // The outermost call removes the thread-local instead of storing 0, so no value is
            // left on the thread.
            if (depth == 0) WRITES.remove(); else WRITES.set(depth);
        }
    }
}
