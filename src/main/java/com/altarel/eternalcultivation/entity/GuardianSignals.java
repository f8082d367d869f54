/*
 * Turns guardian and qilin attacks into short warning texts and shows them on the action bar of
 * every player within 40 blocks of the boss, playing a chime or a bell at the boss to match the
 * urgency.
 */
package com.altarel.eternalcultivation.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Mob;

public final class GuardianSignals {
    private GuardianSignals() {}

    /**
     * Attacks not listed here fall through to the default repositioning text.
     */
    public static String warning(GuardianAttack attack) {
        return switch (attack) {
            case FLAME_FAN -> "Flame fan — move behind or take cover";
            case CINDER_RAIN -> "Cinder rain — leave the marked circles";
            case WING_SWEEP -> "Wing sweep — back away";
            case REBIRTH -> "Rebirth — leave the 10-block ring";
            case TIDAL_BREATH -> "Tidal roar — sidestep or take cover";
            case TIDAL_LANCES -> "Three lances — sidestep each marked lane";
            case ABYSSAL_GEYSERS -> "Geysers — leave the five marked circles";
            case GRAVITY_BURST -> "Vortex — pull, release, then escape the 11-block ring";
            case SHOCKWAVE -> "Three low waves — jump each ring";
            case SHELL_GUARD -> "Shell guard — save Ki; jump its release wave";
            case CRUSH -> "Crushing bite — dodge sideways";
            case SOARING_DASH, SHELL_RUSH -> "Charge — sidestep the marked lane";
            case STAGGER -> "EXPOSED — counterattack now";
            default -> "Repositioning";
        };
    }

    public static String warning(QilinAttack attack) {
        return switch (attack) {
            case CHARGE -> "Jade charge — sidestep the marked lane";
            case STOMP -> "Stomp — leave the 7.5-block ring";
            case BREATH -> "Jade breath — sidestep or take cover";
            case STAGGER -> "EXPOSED — counterattack now";
            case ROAR -> "Awakening — prepare for faster attacks";
            default -> "Repositioning";
        };
    }

    /**
     * Urgent warnings show gold with a high-pitched amethyst chime; other warnings show aqua with
     * a low note-block bell.
     */
    public static void announce(Mob boss, String warning, boolean importantNow) {
        if (!(boss.level() instanceof ServerLevel level)) return;
        for (ServerPlayer player : level.players()) {
            // Only players in the boss's own level are considered, and 40 blocks is compared
            // squared.
            if (player.distanceToSqr(boss) < 40.0D * 40.0D) {
                player.displayClientMessage(Component.literal(warning)
                        .withStyle(importantNow ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
            }
        }
        // The sound plays at the boss whether or not any player was close enough to receive the
        // text.
        boss.playSound(importantNow ? SoundEvents.AMETHYST_BLOCK_CHIME
                : SoundEvents.NOTE_BLOCK_BELL.value(), 0.7F, importantNow ? 1.5F : 0.7F);
    }
}
