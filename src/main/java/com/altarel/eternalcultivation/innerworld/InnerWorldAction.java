/*
 * Network payload that carries three integers (action, milestone, focus) from client to server and
 * passes them to InnerWorldService.action. CODEC writes them as var-ints in that order and the
 * reader reads them back in the same order, so the two lambdas must stay aligned. handle queues
 * the work with enqueueWork instead of acting directly in the handler.
 */
package com.altarel.eternalcultivation.innerworld;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client request for an inner world action, carried out on the server. */
public record InnerWorldAction(int action, int milestone, int focus) implements CustomPacketPayload {
    public static final Type<InnerWorldAction> TYPE = new Type<>(
            ResourceLocation.parse("eternal_cultivation:inner_world_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InnerWorldAction> CODEC;

    static {
        CODEC = StreamCodec.of(
                (b, p) -> {
                    b.writeVarInt(p.action);
                    b.writeVarInt(p.milestone);
                    b.writeVarInt(p.focus);
                },
                b -> new InnerWorldAction(b.readVarInt(), b.readVarInt(), b.readVarInt()));
    }

    public static void handle(InnerWorldAction packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player triggers the action; in any other context the queued work
            // does nothing.
            if (context.player() instanceof ServerPlayer player) InnerWorldService.action(player, packet.action, packet.milestone, packet.focus);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
