/*
 * Sizes and applies the tempering pulses: prepare derives one pulse's damage, and tick, called
 * with the trial's age, fires magic-damage pulses. tick also refreshes the client visual every 5
 * ticks and the countdown message every second.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/** Meridian Tempering trial: periodic damage pulses the player must survive. */
public final class MeridianReforging {
    public static final int DURATION_TICKS = 600;
    public static final int PULSE_TICKS = 20;
    public static final int PULSES = 30;

    /**
     * Per-trial progress: pulses already fired and the damage of each one.
     */
    public static final class State {
        public int pulses;
        public float damage;
    }

    private MeridianReforging() {
    }

    /**
     * Must run before tick. Example: 40 max health with 20% realm reduction gives 40 × 0.05 / 0.8
     * = 2.5. The divisor has a floor of 0.1, and the damage is capped at 20,000.
     */
    public static void prepare(CultivationTrials.Trial trial) {
        ServerPlayer player = trial.player;
        double innateReduction = player.getData(ModAttachments.CULTIVATION)
                .realmDamageReductionPercent() / 100.0;
        trial.reforging.damage = (float) Math.min(20_000.0,
                player.getMaxHealth() * 0.05 / Math.max(0.1, 1.0 - innateReduction));
    }

    /** @return true only after all pulses passed and the full duration has elapsed. */
    public static boolean tick(CultivationTrials.Trial trial, long age) {
        ServerPlayer player = trial.player;
        State state = trial.reforging;
        // Pulse n fires once age reaches (n + 1) × 20, so the 30 pulses fall at 20, 40 … 600. Only
        // one fires per call, so missed pulses catch up one per tick.
        if (state.pulses < PULSES && age >= (state.pulses + 1L) * PULSE_TICKS) {
            state.pulses++;
            player.hurt(player.damageSources().magic(), state.damage);
            // Leaves before the sound if the pulse ended the trial or killed the player.
            if (!CultivationTrials.active(player) || !player.isAlive()) {
                return false;
            }
            player.playNotifySound(
                    SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 0.35F, 0.65F);
        }
        if (!CultivationTrials.active(player) || !player.isAlive()) {
            return false;
        }
        if (state.pulses == PULSES && age >= DURATION_TICKS) {
            return true;
        }
        if (age % 5 == 0) {
            show(trial, age, 15);
        }
        if (age % 20 == 0) {
            player.displayClientMessage(Component.literal(
                    "Meridian Tempering: survive " + Math.max(0, (DURATION_TICKS - age + 19) / 20)
                            + "s — use golden apples, regeneration and healing!"), true);
        }
        return false;
    }

    /**
     * Progress is age out of 600, clamped to 0–1.
     */
    public static void show(CultivationTrials.Trial trial, long age, int ticks) {
        PacketDistributor.sendToPlayer(trial.player,
                new CultivationVisualPayload(CultivationVisualPayload.REFORGING, 0,
                        trial.player.getId(), trial.center, trial.center, ticks,
                        Math.clamp(age / (float) DURATION_TICKS, 0F, 1F)));
    }
}
