// Stand-in for Minecraft's EndDragonFight (net.minecraft.world.level.dimension.end): plain state of the End's dragon fight.
package net.minecraft.world.level.dimension.end;

import java.util.UUID;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EndDragonFight {
    private UUID dragonUUID;
    private boolean dragonKilled;
    private boolean previouslyKilled;

    public EndDragonFight() {
    }

    public EndDragonFight(UUID dragonUUID) {
        this.dragonUUID = dragonUUID;
    }

    public UUID getDragonUUID() { return dragonUUID; }
    public void setDragonUUID(UUID dragonUUID) { this.dragonUUID = dragonUUID; }
    public boolean isDragonKilled() { return dragonKilled; }
    public boolean hasPreviouslyKilledDragon() { return previouslyKilled; }

    /** Marks the fight won when the given dragon is the fight's own dragon. */
    public void setDragonKilled(EnderDragon dragon) {
        if (dragon.getUUID().equals(dragonUUID)) {
            dragonKilled = true;
            previouslyKilled = true;
        }
    }
}
