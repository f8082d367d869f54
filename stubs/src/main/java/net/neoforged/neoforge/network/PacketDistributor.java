// Stand-in for NeoForge's PacketDistributor (net.neoforged.neoforge.network): sends payloads through a host-provided transport (default: records them).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * NeoForge encodes payloads and writes them to network connections. These methods instead hand
 * each payload to transport, the first argument and then the varargs in order. The default
 * RecordingTransport only stores them, so no handler ever runs.
 */
public final class PacketDistributor {
    /** Where payloads go; the host replaces this to deliver them. */
    public static volatile Transport transport = new RecordingTransport();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) transport.toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) transport.toPlayer(player, p);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) transport.toDimension(level, p);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) transport.toTracking(entity, false, p);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) transport.toTracking(entity, true, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) transport.toAll(p);
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload first, CustomPacketPayload[] rest) {
        List<CustomPacketPayload> list = new ArrayList<>(1 + rest.length);
        list.add(first);
        Collections.addAll(list, rest);
        return list;
    }

    public interface Transport {
        void toServer(CustomPacketPayload payload);
        void toPlayer(ServerPlayer player, CustomPacketPayload payload);
        void toDimension(ServerLevel level, CustomPacketPayload payload);
        void toTracking(Entity entity, boolean includeSelf, CustomPacketPayload payload);
        void toAll(CustomPacketPayload payload);
    }

    /** One payload that was sent; target is the player, level or entity it was aimed at (null for server/all). */
    public record Sent(String route, Object target, CustomPacketPayload payload) {}

    /** Default transport: keeps every sent payload in a list. */
    public static class RecordingTransport implements Transport {
        public final List<Sent> sent = Collections.synchronizedList(new ArrayList<>());

        @Override public void toServer(CustomPacketPayload payload) { sent.add(new Sent("server", null, payload)); }
        @Override public void toPlayer(ServerPlayer player, CustomPacketPayload payload) { sent.add(new Sent("player", player, payload)); }
        @Override public void toDimension(ServerLevel level, CustomPacketPayload payload) { sent.add(new Sent("dimension", level, payload)); }
        @Override public void toTracking(Entity entity, boolean includeSelf, CustomPacketPayload payload) {
            sent.add(new Sent(includeSelf ? "tracking_and_self" : "tracking", entity, payload));
        }
        @Override public void toAll(CustomPacketPayload payload) { sent.add(new Sent("all", null, payload)); }
    }
}
