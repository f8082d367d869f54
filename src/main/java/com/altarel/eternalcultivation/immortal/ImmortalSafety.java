/*
 * Provides ways out of danger in the Immortal Lands. islandLanding searches for a safe arrival
 * point on generated land. rescue pulls any player who sinks below Y 16 there back to the
 * Overworld, at their stored return point or the world spawn, and clears that return point.
 */
package com.altarel.eternalcultivation.immortal;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.world.ModDimensions;
import com.altarel.eternalcultivation.world.SurfaceArrival;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ImmortalSafety {
    private ImmortalSafety() {
    }

    public static Optional<BlockPos> islandLanding(ServerLevel island, ServerPlayer preferredPlayer) {
        // Searches square rings at radii 0, 32, …, 512, giving 17 rings, with points spaced 32
        // blocks apart.
        for (int radius = 0; radius <= 512; radius += 32) {
            for (int x = -radius; x <= radius; x += 32) {
                for (int z = -radius; z <= radius; z += 32) {
                    // Only ring edges are tested, because inner points were covered by smaller
                    // radii. Radius 32 tests 8 points; radius 512 tests 64.
                    if (radius > 0 && Math.abs(x) != radius && Math.abs(z) != radius) continue;
                    // Asks the chunk generator for the worldgen surface height at the column.
                    int ground = island.getChunkSource().getGenerator().getFirstOccupiedHeight(
                            x, z, Heightmap.Types.WORLD_SURFACE_WG, island, island.getChunkSource().randomState());
                    // Columns whose generated surface is below 64 are skipped.
                    if (ground < 64) continue;
                    // The search starts one block above the surface. The first landing that
                    // SurfaceArrival accepts wins.
                    Optional<BlockPos> landing = SurfaceArrival.find(island, preferredPlayer, new BlockPos(x, ground + 1, z));
                    if (landing.isPresent()) return landing;
                }
            }
        }
        return Optional.empty();
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Checked on every tick, so a fall below Y 16 is caught at once.
        if (event.getEntity() instanceof ServerPlayer player
                && player.level().dimension().equals(ModDimensions.IMMORTAL_LANDS)
                && player.getY() < 16.0D) {
            rescue(player);
        }
    }

    /**
     * Returns false for dead players, for players outside the Immortal Lands, and when the
     * teleport fails.
     */
    public static boolean rescue(ServerPlayer player) {
        if (!player.isAlive() || !player.level().dimension().equals(ModDimensions.IMMORTAL_LANDS)) return false;
        ServerLevel overworld = player.server.overworld();
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY).copy();
        // The stored return position is used only if it was recorded in the Overworld, since the
        // destination is always the Overworld. Otherwise the shared spawn is the target.
        BlockPos preferred = Level.OVERWORLD.location().toString().equals(data.getString("ReturnDimension"))
                && data.contains("ReturnPos") ? BlockPos.of(data.getLong("ReturnPos"))
                : overworld.getSharedSpawnPos();
        Optional<BlockPos> landing = SurfaceArrival.find(overworld, player, preferred);
        // If no landing is found, the spawn chunk is loaded and the player is placed 3 blocks
        // above the top motion-blocking, non-leaf block.
        BlockPos fallback = landing.orElseGet(() -> {
            BlockPos spawn = overworld.getSharedSpawnPos();
            overworld.getChunkAt(spawn);
            return overworld.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn).above(3);
        });
        // Dismounting and clearing fall distance and velocity keep momentum from the fall out of
        // the arrival.
        player.stopRiding();
        player.resetFallDistance();
        player.setDeltaMovement(Vec3.ZERO);
        Entity rescued = player.changeDimension(new DimensionTransition(
                overworld, Vec3.atBottomCenterOf(fallback), Vec3.ZERO, player.getYRot(), player.getXRot(),
                false, DimensionTransition.PLAY_PORTAL_SOUND));
        if (rescued == null) return false;
        player.resetFallDistance();
        // Ten seconds (200 ticks) of slow falling and water breathing, with particles and icon
        // hidden.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 200, 0, false, false));
        // The return point is consumed once the player is back.
        data.remove("ReturnDimension");
        data.remove("ReturnPos");
        player.setData(ModAttachments.IMMORTAL_JOURNEY, data);
        ImmortalJourney.award(player, "return");
        player.displayClientMessage(Component.literal(
                "The immortal winds carry you safely back to the Overworld."), false);
        return true;
    }
}
