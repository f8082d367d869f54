/*
 * Tells nearby clients to play a technique animation on an entity for a set number of ticks. On
 * the server, broadcast builds one payload from the subject's entity id and sends it to the
 * subject and to every player in the same level within range. On the client, handle writes the
 * three values into ClientTechniqueAnimationState, which owns the animation from then on.
 */
package com.altarel.eternalcultivation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TechniqueAnimationPayload(int entityId, int animationKind, int durationTicks) implements CustomPacketPayload {
    /**
     * Kept squared so it can be compared with distanceToSqr without a square root: 256 squared is
     * 65536, so a viewer 200 blocks away (40000) is sent the payload and one 300 blocks away
     * (90000) is not.
     */
    private static final double TRACKING_RANGE_SQR = 256.0D * 256.0D;

    public static final Type<TechniqueAnimationPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "technique_animation"));
    public static final StreamCodec<ByteBuf, TechniqueAnimationPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TechniqueAnimationPayload::entityId,
                    ByteBufCodecs.VAR_INT, TechniqueAnimationPayload::animationKind,
                    ByteBufCodecs.VAR_INT, TechniqueAnimationPayload::durationTicks,
                    TechniqueAnimationPayload::new);

    public static void handle(TechniqueAnimationPayload payload, IPayloadContext context) {
        // No player check here because this runs on the receiving client; entityId is the
        // subject's network id, not a player index.
        ClientTechniqueAnimationState.update(payload.entityId(), payload.animationKind(), payload.durationTicks());
    }

    public static void broadcast(ServerPlayer subject, int animationKind, int durationTicks) {
        // One payload instance is built once and reused for every viewer.
        TechniqueAnimationPayload payload = new TechniqueAnimationPayload(subject.getId(), animationKind, durationTicks);
        for (ServerPlayer viewer : subject.serverLevel().players()) {
            // Only players in the subject's own level are considered; the subject is always
            // included so its own client plays the animation too.
            if (viewer == subject || viewer.distanceToSqr(subject) <= TRACKING_RANGE_SQR) {
                PacketDistributor.sendToPlayer(viewer, payload);
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
