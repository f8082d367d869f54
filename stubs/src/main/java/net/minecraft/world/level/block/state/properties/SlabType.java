// Stand-in for Minecraft's SlabType (net.minecraft.world.level.block.state.properties).
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE
}
