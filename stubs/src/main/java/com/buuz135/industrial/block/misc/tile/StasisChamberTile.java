// Stand-in for Industrial Foregoing's StasisChamberTile (com.buuz135.industrial.block.misc.tile): a stasis chamber block entity with energy and redstone mode.
package com.buuz135.industrial.block.misc.tile;

import com.buuz135.industrial.config.machine.misc.StasisChamberConfig;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.block.redstone.RedstoneManager;
import com.hrznstudio.titanium.component.energy.EnergyStorageComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only holds the chamber's state and runs no work cycle, so nothing here spends powerPerOperation
 * or counts to maxProgress as Industrial Foregoing's machine does.
 */
public class StasisChamberTile extends BlockEntity {
    private final EnergyStorageComponent<StasisChamberTile> energy = new EnergyStorageComponent<>(StasisChamberConfig.maxStoredPower);
    private final RedstoneManager<RedstoneAction> redstoneManager = new RedstoneManager<>(RedstoneAction.IGNORE);
    private boolean paused;
    private boolean working = true;

    public StasisChamberTile(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public EnergyStorageComponent<StasisChamberTile> getEnergyStorage() { return energy; }
    public RedstoneManager<RedstoneAction> getRedstoneManager() { return redstoneManager; }
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    public boolean shouldWork() { return working; }
    public void setShouldWork(boolean working) { this.working = working; }
    public boolean hasEnergy(int amount) { return energy.getEnergyStored() >= amount; }
}
