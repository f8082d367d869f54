// Stand-in for Stellaris' DimensionOxygenManager (com.st0x0ef.stellaris.common.oxygen): whether entities can breathe in one level.
package com.st0x0ef.stellaris.common.oxygen;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class DimensionOxygenManager {
    private final ServerLevel level;
    private boolean planetHasOxygen = true;

    public DimensionOxygenManager(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() { return level; }
    public void setPlanetHasOxygen(boolean planetHasOxygen) { this.planetHasOxygen = planetHasOxygen; }

    /** Whether the entity can breathe here (the stand-in has no oxygen distributors: only the planet's air counts). */
    public boolean breath(LivingEntity entity) {
        return planetHasOxygen;
    }
}
