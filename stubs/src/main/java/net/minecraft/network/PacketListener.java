// Stand-in for Minecraft's PacketListener (net.minecraft.network): something that handles packets.
package net.minecraft.network;

public interface PacketListener {
}
