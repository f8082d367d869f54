// Stand-in for Minecraft's TooltipComponent (net.minecraft.world.inventory.tooltip): marker for custom tooltip data.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
