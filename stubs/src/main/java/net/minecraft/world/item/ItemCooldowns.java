// Stand-in for Minecraft's ItemCooldowns (net.minecraft.world.item): per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** Fraction of the cooldown still remaining (1 just after it started, 0 when over). */
    public float getCooldownPercent(Item item, float partialTick) {
        int[] cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown[1] - cooldown[0];
        float left = cooldown[1] - (tickCount + partialTick);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        cooldowns.entrySet().removeIf(entry -> entry.getValue()[1] <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
    }

    public void removeCooldown(Item item) {
        cooldowns.remove(item);
    }
}
