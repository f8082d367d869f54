// Stand-in for Minecraft's NarratableEntry (net.minecraft.client.gui.narration): marker for narratable widgets (narration is not modelled).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default boolean isActive() { return true; }
}
