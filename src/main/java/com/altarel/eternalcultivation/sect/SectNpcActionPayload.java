/*
 * Carries a player's request about one sect NPC page: the NPC's UUID, the page number, and whether
 * to trigger the page's action or only redraw the page. The handler passes these to
 * SectNpcService.act, which repeats the range, distance and leader checks itself.
 */
package com.altarel.eternalcultivation.sect;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SectNpcActionPayload(UUID npc, int page, boolean activate) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SectNpcActionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "sect_npc_action"));
    /**
     * The fields are written and read in the same order (UUID, var-int page, boolean). Changing
     * one side alone would shift every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SectNpcActionPayload> CODEC = StreamCodec.of(
            (buf, payload) -> { buf.writeUUID(payload.npc); buf.writeVarInt(payload.page); buf.writeBoolean(payload.activate); },
            buf -> new SectNpcActionPayload(buf.readUUID(), buf.readVarInt(), buf.readBoolean()));

    public static void handle(SectNpcActionPayload payload, IPayloadContext context) {
        // The work runs later on the game thread. The instanceof check limits the call to a
        // ServerPlayer sender, so nothing happens when no server player is attached.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) SectNpcService.act(player, payload.npc, payload.page, payload.activate);
        });
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
