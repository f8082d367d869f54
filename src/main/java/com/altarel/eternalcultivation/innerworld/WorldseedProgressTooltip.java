/*
 * Tooltip data for a worldseed, normalised so total is at least 1 and seconds lie within 0..total.
 */
package com.altarel.eternalcultivation.innerworld;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record WorldseedProgressTooltip(int seconds, int total, boolean attuned) implements TooltipComponent {
    public WorldseedProgressTooltip {
        total = Math.max(1, total);
        seconds = Math.clamp(seconds, 0, total);
    }
}
