/*
 * Describes one visual effect sent from server to client: a mode, technique index, owner entity
 * id, start and end points, lifetime in ticks, a radius and an optional path of points. The codec
 * writes path points as float offsets from start and rebuilds them on read, rejecting more than
 * 130 points. broadcast sends the payload to the owner and to nearby players, and handle passes it
 * to ClientCultivationVisuals.accept, which does the range checks.
 */
package com.altarel.eternalcultivation.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CultivationVisualPayload(int mode, int technique, int owner, Vec3 start,
                                       Vec3 end, int ticks, float radius, List<Vec3> path) implements CustomPacketPayload {
    /**
     * MAX_PATH_POINTS shares this declaration but is a size limit, not a mode.
     */
    public static final int STRIKE = 0, FIELD = 1, SHIELD = 2, WEAPON_FLIGHT = 3,
            WEAPON_IMPACT = 4, BURST = 5, ARENA = 6, REFORGING = 7, BREAKTHROUGH = 8, WARNING = 9, MAX_PATH_POINTS = 130;

    public static final CustomPacketPayload.Type<CultivationVisualPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "cultivation_visual"));
    public static final StreamCodec<FriendlyByteBuf, CultivationVisualPayload> CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeVarInt(payload.mode);
        buf.writeVarInt(payload.technique);
        buf.writeVarInt(payload.owner);
        buf.writeVec3(payload.start);
        buf.writeVec3(payload.end);
        buf.writeVarInt(payload.ticks);
        buf.writeFloat(payload.radius);
        buf.writeVarInt(payload.path.size());
        // Path points are sent relative to the start position
        for (var point : payload.path) {
            // Offsets from start are written as 32-bit floats, which keep small offsets more
            // precise than absolute world coordinates would be; the decoder adds them back to
            // start.
            var relative = point.subtract(payload.start);
            buf.writeFloat((float) relative.x);
            buf.writeFloat((float) relative.y);
            buf.writeFloat((float) relative.z);
        }
    }, buf -> {
        int mode = buf.readVarInt(), technique = buf.readVarInt(), owner = buf.readVarInt();
        Vec3 start = buf.readVec3(), end = buf.readVec3();
        int ticks = buf.readVarInt();
        float radius = buf.readFloat();
        int size = buf.readVarInt();
        // The size is checked before the list is allocated; the exception fails decoding of this
        // packet.
        if (size < 0 || size > MAX_PATH_POINTS) throw new IllegalArgumentException("Invalid visual path size");
        List<Vec3> path = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
            path.add(start.add(buf.readFloat(), buf.readFloat(), buf.readFloat()));
        return new CultivationVisualPayload(mode, technique, owner, start, end, ticks, radius, path);
    });

    /**
     * List.copyOf makes an unmodifiable copy and throws on null elements, so the record never
     * shares the caller's list.
     */
    public CultivationVisualPayload { path = List.copyOf(path); if (path.size() > MAX_PATH_POINTS) throw new IllegalArgumentException("Visual path too large"); }
    public CultivationVisualPayload(int mode, int technique, int owner, Vec3 start,
                                    Vec3 end, int ticks, float radius) { this(mode, technique, owner, start, end, ticks, radius, List.of()); }

    public static void handle(CultivationVisualPayload payload, IPayloadContext context) {
        ClientCultivationVisuals.accept(payload);
    }

    public void broadcast(ServerLevel level) {
        // 9,216 is 96 squared, so a viewer gets the packet if they are the owner or within 96
        // blocks of either start or end.
        for (ServerPlayer viewer : level.players()) if (viewer.getId() == owner
                || viewer.position().distanceToSqr(start) <= 9_216.0
                || viewer.position().distanceToSqr(end) <= 9_216.0)
            PacketDistributor.sendToPlayer(viewer, this);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
