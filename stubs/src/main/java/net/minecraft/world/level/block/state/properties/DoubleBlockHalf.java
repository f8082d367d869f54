// Stand-in for Minecraft's DoubleBlockHalf (net.minecraft.world.level.block.state.properties).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
