// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): records packets sent to one player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps sent packets in a list instead of writing them to a connection, unlike Minecraft; teleport
 * moves the player directly and disconnect ignores its reason.
 */
public class ServerGamePacketListenerImpl implements PacketListener {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Packets sent to this player, oldest first. */
    public List<Packet<?>> getSentPackets() {
        return Collections.unmodifiableList(sent);
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void disconnect(net.minecraft.network.chat.Component reason) {
        player.disconnect();
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
