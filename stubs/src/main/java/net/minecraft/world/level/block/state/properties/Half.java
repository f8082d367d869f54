// Stand-in for Minecraft's Half (net.minecraft.world.level.block.state.properties): top/bottom half of stairs and trapdoors.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
