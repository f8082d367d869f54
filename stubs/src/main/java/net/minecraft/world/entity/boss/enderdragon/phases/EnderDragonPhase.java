// Stand-in for Minecraft's EnderDragonPhase (net.minecraft.world.entity.boss.enderdragon.phases): the dragon's behaviour phases.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.ArrayList;
import java.util.List;

public final class EnderDragonPhase<T extends DragonPhaseInstance> {
    private static final List<EnderDragonPhase<?>> PHASES = new ArrayList<>();

    public static final EnderDragonPhase<DragonPhaseInstance> HOLDING_PATTERN = create("HoldingPattern");
    public static final EnderDragonPhase<DragonPhaseInstance> STRAFE_PLAYER = create("StrafePlayer");
    public static final EnderDragonPhase<DragonPhaseInstance> LANDING_APPROACH = create("LandingApproach");
    public static final EnderDragonPhase<DragonPhaseInstance> LANDING = create("Landing");
    public static final EnderDragonPhase<DragonPhaseInstance> TAKEOFF = create("Takeoff");
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_FLAMING = create("SittingFlaming");
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_SCANNING = create("SittingScanning");
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_ATTACKING = create("SittingAttacking");
    public static final EnderDragonPhase<DragonPhaseInstance> CHARGING_PLAYER = create("ChargingPlayer");
    public static final EnderDragonPhase<DragonPhaseInstance> DYING = create("Dying");
    public static final EnderDragonPhase<DragonPhaseInstance> HOVERING = create("Hover");

    private final int id;
    private final String name;

    private EnderDragonPhase(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private static EnderDragonPhase<DragonPhaseInstance> create(String name) {
        // Ids follow creation order, so HOLDING_PATTERN is 0 and HOVERING is 10. Unlike Minecraft,
        // no phase class is bound here for building phase instances.
        EnderDragonPhase<DragonPhaseInstance> phase = new EnderDragonPhase<>(PHASES.size(), name);
        PHASES.add(phase);
        return phase;
    }

    public static EnderDragonPhase<?> getById(int id) {
        return id < 0 || id >= PHASES.size() ? HOLDING_PATTERN : PHASES.get(id);
    }

    public static int getCount() {
        return PHASES.size();
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name + " (#" + id + ")";
    }
}
