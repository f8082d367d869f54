package com.altarel.eternalcultivation.entity;

import net.minecraft.util.Mth;

/**
 * The Jadeflame Qilin's attacks. The ordinal is the synced id, so IDLE stays first and the order
 * stays fixed. Durations are in ticks and cover the wind-up, the strike and the recovery window.
 */
public enum QilinAttack {
    IDLE(0), STOMP(60), BREATH(80), CHARGE(66), STAGGER(36), ROAR(50);

    public final int duration;

    QilinAttack(int duration) { this.duration = duration; }

    /** Negative or too-large ids fall back to IDLE. */
    public static QilinAttack byId(int id) { return id < 0 || id >= values().length ? IDLE : values()[id]; }

    /**
     * How far the head is lowered into the breath pose: it eases in over the 22-tick aim, holds
     * through the breath (ticks 30 to 66) and eases out over the recovery.
     */
    public static float breathPoseWeight(float attackTime) {
        float in = Mth.clamp(attackTime / 22.0F, 0.0F, 1.0F);
        float out = Mth.clamp((attackTime - 66.0F) / 12.0F, 0.0F, 1.0F);
        return (float) (Mth.smoothstep(in) * (1.0D - Mth.smoothstep(out)));
    }
}
