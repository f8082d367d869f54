// Stand-in for Minecraft's MoverType (net.minecraft.world.entity): what caused a move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
