/*
 * Checks whether a Stasis Chamber block can hold a dragon, prepares the dragon for stasis, and
 * charges the chamber energy. validate checks power, redstone mode, claims and occupancy, and
 * returns a reason key for the first check that fails. initialize freezes the dragon and stamps
 * the current game time on it. consumeOperation then drains the same per-operation cost that
 * validate required to be present.
 */
package com.altarel.eternalcultivation.compat;

import com.buuz135.industrial.block.misc.tile.StasisChamberTile;
import com.buuz135.industrial.config.machine.misc.StasisChamberConfig;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.component.energy.EnergyStorageComponent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

/** Stasis Chamber checks used when holding a dragon in stasis. */
public final class DragonStasisCompatibility {
    private DragonStasisCompatibility() {}

    /**
     * hasChunkAt runs first, so an unloaded position reports false instead of loading a chunk just
     * to read its block entity.
     */
    public static boolean isChamber(ServerLevel level, BlockPos pos) {
        return level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof StasisChamberTile;
    }

    /** Returns a failure reason key, or null when the chamber may be used. */
    public static String validate(ServerPlayer player, InteractionHand hand, BlockPos pos, AABB area) {
        ServerLevel level = player.serverLevel();
        // A missing or unloaded chamber gives the same "stasis_power" key as an unpowered one.
        if (!isChamber(level, pos)) return "stasis_power";
        StasisChamberTile chamber = (StasisChamberTile) level.getBlockEntity(pos);
        // The chamber is refused when it is paused, not working, set to the ONCE redstone action,
        // or holding less energy than one operation costs.
        if (chamber.isPaused() || !chamber.shouldWork()
                || chamber.getRedstoneManager().getAction() == RedstoneAction.ONCE
                || !chamber.hasEnergy(operationCost())) {
            return "stasis_power";
        }
        // Claim checks run only when FTB Chunks is installed, so mayRelease's refusal of an
        // unloaded manager cannot apply without the mod.
        if (ModList.get().isLoaded("ftbchunks")) {
            if (!DragonClaimProtection.mayRelease(player, hand, pos)) return "stasis_claim";
            // Covers the 3×3×3 block volume (27 positions) that starts one block above the chamber
            // and reaches three blocks up. A refusal at any of them gives "stasis_claim".
            for (BlockPos protectedPos : BlockPos.betweenClosed(pos.offset(-1, 1, -1), pos.offset(1, 3, 1))) {
                if (!DragonClaimProtection.mayRelease(player, hand, protectedPos)) return "stasis_claim";
            }
        }
        // Any living Mob inside the area, including a dragon already held there, gives
        // "stasis_occupied".
        return !level.getEntitiesOfClass(Mob.class, area, Mob::isAlive).isEmpty()
                ? "stasis_occupied"
                : null;
    }

    /**
     * Turns off AI and zeroes motion so the dragon stays in place. Its subentity parts are moved
     * onto its position so they do not stay where the body used to be.
     */
    public static void initialize(EnderDragon dragon) {
        dragon.setNoAi(true);
        dragon.setDeltaMovement(0.0, 0.0, 0.0);
        dragon.getPersistentData().putLong("StasisChamberTime", dragon.level().getGameTime());
        for (EnderDragonPart part : dragon.getSubEntities()) part.setPos(dragon.position());
    }

    /** Drains one operation's worth of energy from the chamber. */
    public static void consumeOperation(ServerLevel level, BlockPos pos) {
        // A missing chamber makes this do nothing. Stored energy is clamped at 0, so a cost larger
        // than the stored amount cannot go negative.
        if (level.getBlockEntity(pos) instanceof StasisChamberTile chamber) {
            EnergyStorageComponent<StasisChamberTile> energy = chamber.getEnergyStorage();
            energy.setEnergyStored(Math.max(0, energy.getEnergyStored() - operationCost()));
            chamber.setChanged();
        }
    }

    /**
     * Floored at 1, so a config value of 0 or below still charges 1 energy per operation.
     */
    private static int operationCost() {
        return Math.max(1, StasisChamberConfig.powerPerOperation);
    }
}
