package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.network.MeditationAnimationPayload;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.server.level.ServerPlayer;

/**
 * Meditation cues: a repeating meditation animation and a pulse on realm progress.
 */
public final class MeditationEffects {
    private MeditationEffects() {}

    /** Rebroadcasts the meditation animation every 100 ticks. */
    public static void spawnMeditationTick(ServerPlayer player) {
        // Sends only on ticks divisible by 100, so the caller must invoke this every meditation
        // tick.
        if (player.tickCount % 100 == 0) {
            MeditationAnimationPayload.broadcast(player, true);
        }
    }

    /** Plays the gathering sound when meditation begins. */
    public static void spawnMeditationStart(ServerPlayer player) {
        TechniqueSounds.play(player.serverLevel(), player.position(), "ki_gather", 0.35F);
    }

    /** Lighter pulse when a sub-stage advances. */
    public static void spawnStageAdvance(ServerPlayer player) { advance(player, 28, 0.45F); }

    /** Longer, louder pulse when a realm breakthrough succeeds. */
    public static void spawnBreakthrough(ServerPlayer player) { advance(player, 64, 0.75F); }

    private static void advance(ServerPlayer player, int ticks, float volume) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Demonic cultivators get the demon god palm visual; every other path uses the judgment
        // palm.
        TechniqueDefinition art = data.path() == CultivationPath.DEMONIC
                ? TechniqueDefinition.HEAVENLY_DEMON_GOD_PALM : TechniqueDefinition.HEAVENLY_JUDGMENT_PALM;
        new CultivationVisualPayload(CultivationVisualPayload.BREAKTHROUGH, art.ordinal(), player.getId(), player.position(),
                player.position().add(0, 1, 0), ticks, data.realmIndex() + 1).broadcast(player.serverLevel());
        // ticks above 30 separates breakthroughs (64) from stage advances (28) when choosing the
        // sound.
        TechniqueSounds.play(player.serverLevel(), player.position(), ticks > 30 ? "breakthrough" : "jade_impact", volume);
    }
}
