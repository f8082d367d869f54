// Stand-in for Minecraft's EnderDragonPhaseManager (net.minecraft.world.entity.boss.enderdragon.phases): holds the current phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhaseManager {
    private final EnderDragon dragon;
    private DragonPhaseInstance currentPhase;

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
        setPhase(EnderDragonPhase.HOVERING);
    }

    public void setPhase(EnderDragonPhase<?> phase) {
        if (currentPhase != null && phase == currentPhase.getPhase()) {
            return;
        }
        if (currentPhase != null) {
            currentPhase.end();
        }
        // This is a bare instance with the default no-op methods; Minecraft reuses a real object
        // for each phase and syncs the phase id to clients.
        currentPhase = () -> phase;
        currentPhase.begin();
    }

    @SuppressWarnings("unchecked")
    public <T extends DragonPhaseInstance> T getCurrentPhase() {
        return (T) currentPhase;
    }

    public EnderDragon getDragon() {
        return dragon;
    }
}
