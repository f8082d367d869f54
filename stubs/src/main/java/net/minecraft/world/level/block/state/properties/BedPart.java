// Stand-in for Minecraft's BedPart (net.minecraft.world.level.block.state.properties).
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
