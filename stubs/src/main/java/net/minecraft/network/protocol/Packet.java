// Stand-in for Minecraft's Packet (net.minecraft.network.protocol): a message handled by a listener of type T.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** Delivers this packet to its listener; stand-in packets carry plain data, so the default does nothing. */
    default void handle(T listener) {}
}
