/*
 * Server reply for the technique study screen: a technique and choice, two flags, and a status
 * text. On the client, handle queues TechniqueStudyScreen.receive with the payload on the main
 * thread. Encoding and decoding mirror each other field by field.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.client.screen.TechniqueStudyScreen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TechniqueStudySnapshot(int technique, int choice, boolean unlocked,
                                     boolean pavilion, String status) implements CustomPacketPayload {
    public static final Type<TechniqueStudySnapshot> TYPE =
            new Type<>(ResourceLocation.parse("eternal_cultivation:technique_study_snapshot"));

    public static final StreamCodec<FriendlyByteBuf, TechniqueStudySnapshot> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.technique);
                buffer.writeVarInt(payload.choice);
                buffer.writeBoolean(payload.unlocked);
                buffer.writeBoolean(payload.pavilion);
                // The status text is capped at 256 characters on both sides; writeUtf refuses a
                // longer string, and readUtf rejects one longer than the same limit.
                buffer.writeUtf(payload.status, 256);
            },
            buffer -> new TechniqueStudySnapshot(buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readUtf(256)));

    public static void handle(TechniqueStudySnapshot payload, IPayloadContext context) {
        // Deferred with enqueueWork so the screen is updated on the client main thread rather than
        // the network thread.
        context.enqueueWork(() -> TechniqueStudyScreen.receive(payload));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
