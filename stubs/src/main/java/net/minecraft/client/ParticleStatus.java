// Stand-in for Minecraft's ParticleStatus (net.minecraft.client): the particle option values.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
