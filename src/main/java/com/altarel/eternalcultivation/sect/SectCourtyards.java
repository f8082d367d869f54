/*
 * Finds a clear training courtyard near a sect cultivator and moves a player there to begin a sect
 * trial. find first tries training centers already known to this NPC and to same-path residents
 * within 176 blocks. If none of those works, it infers centers from the NPC's home using the
 * resident offset tables of the two layouts for its path. start checks the player's state and
 * calls find, then teleports the player. If CultivationTrials.beginSect refuses, it undoes the
 * teleport.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.progression.CultivationTrials;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Locates the training courtyard for a sect resident. Residents sit at fixed offsets from the
 * court center, so the center can be recovered from a resident's home without changing the
 * structure.
 */
public final class SectCourtyards {
    private SectCourtyards() {}

    public static BlockPos find(ServerPlayer player, SectCultivator npc) {
        // The LinkedHashSet drops duplicate centers and keeps insertion order.
        Set<BlockPos> candidates = new LinkedHashSet<>();
        if (npc.trainingCenter() != null) candidates.add(npc.trainingCenter());
        for (SectCultivator resident : player.serverLevel().getEntitiesOfClass(SectCultivator.class,
                npc.getBoundingBox().inflate(176), other ->
                        other.path() == npc.path() && other.trainingCenter() != null)) {
            candidates.add(resident.trainingCenter());
        }
        // A known center wins whenever one is in range and clear; inference runs only when none
        // qualifies.
        BlockPos known = valid(player, npc, candidates);
        if (known != null) return known;
        candidates.clear();
        // When a restriction is set, its center stands in for the resident's home; otherwise the
        // current position is used.
        BlockPos residence = npc.hasRestriction() ? npc.getRestrictCenter() : npc.blockPosition();
        if (npc.path() == CultivationPath.DEMONIC) {
            // Both layouts of the path add guesses; valid then keeps only those in range and
            // clear.
            infer(candidates, residence, DemonicSectLayout.RESIDENTS, new BlockPos(48, 1, 42));
            infer(candidates, residence, DemonicAcademyLayout.RESIDENTS, new BlockPos(59, 3, 49));
        } else {
            infer(candidates, residence, OrthodoxSectLayout.RESIDENTS, new BlockPos(56, 1, 62));
            infer(candidates, residence, OrthodoxAcademyLayout.RESIDENTS, new BlockPos(64, 2, 43));
        }
        return valid(player, npc, candidates);
    }

    private static BlockPos valid(ServerPlayer player, SectCultivator npc, Set<BlockPos> candidates) {
        // Keeps candidates within 176 blocks of the NPC (compared as squared distance 30976) that
        // CultivationTrials.clearCourt accepts, and returns the nearest one, or null if none
        // remain.
        return candidates.stream()
                .filter(pos -> pos.distSqr(npc.blockPosition()) <= 176.0 * 176.0)
                .filter(pos -> CultivationTrials.clearCourt(
                        player.serverLevel(), Vec3.atBottomCenterOf(pos)))
                .min(Comparator.comparingDouble(pos -> pos.distSqr(npc.blockPosition()))).orElse(null);
    }

    private static void infer(
            Set<BlockPos> candidates, BlockPos residence, List<BlockPos> offsets,
            BlockPos center) {
        // Each guess is center = residence - offset + layout center; for example, residence (100,
        // 64, 100), offset (8, 0, 2) and center (48, 1, 42) give (140, 65, 140).
        for (BlockPos offset : offsets) candidates.add(residence.subtract(offset).offset(center));
    }

    public static boolean start(
            ServerPlayer player, SectCultivator npc, int activity) {
        // Only activity codes 0 and 1 are accepted; a bad code, distance, a running trial or an
        // arena lock all give the same message.
        if (activity < 0 || activity > 1 || !SectNpcService.nearby(player, npc)
                || CultivationTrials.active(player) || GuardianArena.locked(player)) {
            SectNpcService.message(player, "Finish your current encounter first.");
            return false;
        }
        if (player.isPassenger()) {
            SectNpcService.message(player, "Dismount before entering the training courtyard.");
            return false;
        }
        BlockPos found = find(player, npc);
        if (found == null) {
            SectNpcService.message(player,
                    "The sect courtyard is obstructed or outside the loaded area. Visit its training "
                            + "courtyard and speak to the instructor there. No blocks or residents were moved.");
            return false;
        }
        // Remember the player's state so it can be restored if the trial does not start.
        Vec3 originalPosition = player.position();
        boolean originalGround = player.onGround();
        float originalFall = player.fallDistance;
        Vec3 center = Vec3.atBottomCenterOf(found);
        // The player lands four blocks along +z from the center, with ground state and fall
        // distance reset so the teleport leaves no fall pending.
        player.teleportTo(center.x, center.y, center.z + 4.0);
        player.setOnGround(true);
        player.fallDistance = 0.0F;
        boolean started = CultivationTrials.beginSect(
                player, center, npc.path(), activity);
        if (!started) {
            // Restores the saved position, ground flag and fall distance when the trial did not
            // begin.
            player.teleportTo(originalPosition.x, originalPosition.y, originalPosition.z);
            player.setOnGround(originalGround);
            player.fallDistance = originalFall;
        }
        return started;
    }
}
