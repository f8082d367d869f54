// Stand-in for Minecraft's Unit (net.minecraft.util): a value-less marker used by flag components.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
