// Stand-in for Vampirism's BloodStats (de.teamlapen.vampirism.entity.player.vampire): a vampire player's blood level.
package de.teamlapen.vampirism.entity.player.vampire;

import net.minecraft.world.entity.player.Player;

public class BloodStats {
    public static final int MAX_BLOOD = 20;
    private final Player player;
    private int bloodLevel = MAX_BLOOD;

    public BloodStats(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
    public int getBloodLevel() { return bloodLevel; }

    public void setBloodLevel(int bloodLevel) {
        this.bloodLevel = Math.clamp(bloodLevel, 0, MAX_BLOOD);
    }

    /** Takes the amount; with too little blood, takes what is left if allowPartial, else nothing. */
    public boolean removeBlood(int amount, boolean allowPartial) {
        if (amount <= bloodLevel) {
            bloodLevel -= amount;
            return true;
        }
        if (allowPartial) bloodLevel = 0;
        return allowPartial;
    }
}
