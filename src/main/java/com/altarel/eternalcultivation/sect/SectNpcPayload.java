/*
 * Sends one rendered page of a sect NPC conversation to the client: NPC id, path ordinal, leader
 * flag, page, merit, title, body, action label and whether the action is enabled.
 * SectNpcService.open fills it from server state, and the client handler opens SectNpcScreen with
 * it. SectNpcService also sends a page of -1 with zero merit and empty texts once a courtyard
 * exercise has started.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.client.screen.SectNpcScreen;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SectNpcPayload(UUID npc, int path, boolean leader, int page, int merit, String title, String body,
        String action, boolean enabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SectNpcPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "sect_npc"));
    /**
     * Field order and string caps must match between writer and reader: 128 characters for title
     * and action, 8192 for body. The body is the long text SectNpcService assembles, so it has to
     * stay within 8192.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SectNpcPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.npc); buf.writeVarInt(payload.path); buf.writeBoolean(payload.leader);
                buf.writeVarInt(payload.page); buf.writeVarInt(payload.merit); buf.writeUtf(payload.title, 128);
                buf.writeUtf(payload.body, 8192); buf.writeUtf(payload.action, 128); buf.writeBoolean(payload.enabled);
            }, buf -> new SectNpcPayload(buf.readUUID(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt(),
                    buf.readVarInt(), buf.readUtf(128), buf.readUtf(8192), buf.readUtf(128), buf.readBoolean()));

    public static void handle(SectNpcPayload payload, IPayloadContext context) {
        // The distribution check limits opening the screen to a client run.
        context.enqueueWork(() -> { if (FMLEnvironment.dist.isClient()) SectNpcScreen.open(payload); });
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
