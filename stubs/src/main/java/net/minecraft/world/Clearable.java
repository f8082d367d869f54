// Stand-in for Minecraft's Clearable (net.minecraft.world): something whose contents can be cleared.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
