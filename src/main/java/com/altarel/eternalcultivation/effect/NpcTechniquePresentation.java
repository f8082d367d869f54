/*
 * Sends the visuals for an NPC preparing a technique to clients. begin sets the NPC's cast pose,
 * broadcasts a WARNING payload with the visual duration and scale, and plays the ki_gather sound.
 * refresh sends the same payload again with the remaining duration, and clear sends a WARNING with
 * technique 0, zero duration and zero scale at the NPC's position. begin and clear cast the NPC to
 * NpcCastPose, so the entity must implement it.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Broadcasts an NPC's technique preparation visuals to clients. */
public final class NpcTechniquePresentation {
    private NpcTechniquePresentation() {}

    public static void begin(LivingEntity npc, TechniqueDefinition technique, Vec3 start, Vec3 target,
            int visualDuration, double scale) {
        ((NpcCastPose) npc).castPose(technique.ordinal());
        if (npc.level() instanceof ServerLevel level) {
            new CultivationVisualPayload(CultivationVisualPayload.WARNING, technique.ordinal(), npc.getId(), start,
                    target, visualDuration, (float) scale).broadcast(level);
            TechniqueSounds.play(level, start, "ki_gather", 0.55F);
        }
    }

    public static void clear(LivingEntity npc, boolean alreadyToldClients) {
        // The pose is reset only when clients were already told and a pose is still set; the
        // clearing broadcast below is sent in every case.
        if (alreadyToldClients && ((NpcCastPose) npc).castArt() != -1) ((NpcCastPose) npc).castPose(-1);
        if (npc.level() instanceof ServerLevel level) {
            // Both endpoints are the NPC's own position and the duration and scale are zero.
            new CultivationVisualPayload(CultivationVisualPayload.WARNING, 0, npc.getId(), npc.position(),
                    npc.position(), 0, 0f).broadcast(level);
        }
    }

    public static void refresh(LivingEntity npc, TechniqueDefinition technique, Vec3 start, Vec3 target,
            int remainingDuration, double scale) {
        // A non-positive remaining duration sends nothing, and so does a client-side level.
        if (remainingDuration <= 0 || !(npc.level() instanceof ServerLevel level)) return;
        new CultivationVisualPayload(CultivationVisualPayload.WARNING, technique.ordinal(), npc.getId(), start,
                target, remainingDuration, (float) scale).broadcast(level);
    }
}
