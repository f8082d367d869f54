package com.altarel.eternalcultivation.sect;

/** Turns a remaining tick count into a wall-clock countdown. */
public final class SectCountdown {
    private long deadlineMillis;

    public void update(int remainingTicks, long nowMillis) {
        // One tick is 50 ms, so 40 ticks puts the deadline 2000 ms ahead. Negative counts are
        // treated as zero.
        deadlineMillis = nowMillis + Math.max(0, remainingTicks) * 50L;
    }

    public int seconds(long nowMillis) {
        // Rounds up so a partial second still shows as a full one.
        return (int) Math.clamp((deadlineMillis - nowMillis + 999L) / 1000L, 0L, Integer.MAX_VALUE);
    }
}
