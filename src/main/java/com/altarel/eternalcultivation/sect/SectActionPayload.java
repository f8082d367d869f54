/*
 * Carries a sect action request over the network: a block position, an action code, a value and an
 * optional contract id. The codec writes and reads the four fields in the same order. The handler
 * passes them to SectService.act, but only when the sender is a server player.
 */
package com.altarel.eternalcultivation.sect;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SectActionPayload(
        BlockPos pos,
        int action,
        int value,
        String contractId) implements CustomPacketPayload {
    public static final Type<SectActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "sect_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SectActionPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                buf.writeVarInt(payload.action);
                buf.writeVarInt(payload.value);
                // The reader below uses the same 256-character cap and the same field order, so
                // the two halves of the codec must change together.
                buf.writeUtf(payload.contractId, 256);
            }, buf -> new SectActionPayload(
                    buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(256)));

    public SectActionPayload(BlockPos pos, int action, int value) {
        // Actions that involve no contract send an empty id.
        this(pos, action, value, "");
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SectActionPayload payload, IPayloadContext context) {
        // enqueueWork defers the body to the main game thread instead of running it on the network
        // thread.
        context.enqueueWork(() -> {
            // Senders that are not server players are ignored.
            if (context.player() instanceof ServerPlayer player) {
                SectService.act(player, payload.pos, payload.action, payload.value, payload.contractId);
            }
        });
    }
}
