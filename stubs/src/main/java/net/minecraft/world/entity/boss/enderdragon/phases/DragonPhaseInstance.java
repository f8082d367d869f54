// Stand-in for Minecraft's DragonPhaseInstance (net.minecraft.world.entity.boss.enderdragon.phases): the active phase object.
package net.minecraft.world.entity.boss.enderdragon.phases;

public interface DragonPhaseInstance {
    EnderDragonPhase<? extends DragonPhaseInstance> getPhase();

    default boolean isSitting() {
        return false;
    }

    default void begin() {
    }

    default void end() {
    }
}
