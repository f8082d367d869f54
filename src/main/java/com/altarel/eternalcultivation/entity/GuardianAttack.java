/*
 * Lists guardian attack states, each with a duration and an impact value, looked up by numeric id.
 */
package com.altarel.eternalcultivation.entity;

public enum GuardianAttack {
    IDLE(0, 0), FLAME_FAN(72, 28), CINDER_RAIN(84, 48), WING_SWEEP(56, 28), REBIRTH(100, 60),
    TIDAL_BREATH(80, 30), UNDERTOW(84, 32), SURGE(66, 30), SHOCKWAVE(88, 32),
    SHELL_GUARD(100, 20), CRUSH(64, 32), SOARING_DASH(72, 28), TAIL_SWEEP(64, 30), SHELL_RUSH(88, 36),
    STAGGER(36, 0), TIDAL_LANCES(100, 36), ABYSSAL_GEYSERS(106, 48), GRAVITY_BURST(112, 84);

    public final int duration;
    public final int impact;
    GuardianAttack(int duration, int impact) { this.duration = duration; this.impact = impact; }
    /**
     * Ids are ordinals, so reordering constants changes their meaning; out-of-range ids, including
     * negative ones, give IDLE.
     */
    public static GuardianAttack byId(int id) { return id < 0 || id >= values().length ? IDLE : values()[id]; }
}
