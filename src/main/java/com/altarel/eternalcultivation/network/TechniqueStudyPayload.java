/*
 * Client request for the technique study screen, made of three integers: action, technique and
 * choice. On the server, handle queues the work onto the main thread and passes the whole payload
 * to TechniquePavilion.action, but only when the sender is a ServerPlayer.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.innerworld.TechniquePavilion;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TechniqueStudyPayload(int action, int technique, int choice) implements CustomPacketPayload {
    public static final Type<TechniqueStudyPayload> TYPE =
            new Type<>(ResourceLocation.parse("eternal_cultivation:technique_study"));

    /**
     * Each field is written as a VarInt, and the decoder reads them back in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, TechniqueStudyPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.action);
                buffer.writeVarInt(payload.technique);
                buffer.writeVarInt(payload.choice);
            },
            buffer -> new TechniqueStudyPayload(buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt()));

    public static void handle(TechniqueStudyPayload payload, IPayloadContext context) {
        // Network handlers run off the main server thread, so the pavilion logic is deferred with
        // enqueueWork before it touches the player.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Any other kind of player skips the action entirely.
            if (player instanceof ServerPlayer serverPlayer) {
                TechniquePavilion.action(
                        serverPlayer, payload);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
