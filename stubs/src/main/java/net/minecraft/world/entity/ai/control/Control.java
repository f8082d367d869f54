// Stand-in for Minecraft's Control (net.minecraft.world.entity.ai.control): marker for mob controls.
package net.minecraft.world.entity.ai.control;

public interface Control {
}
