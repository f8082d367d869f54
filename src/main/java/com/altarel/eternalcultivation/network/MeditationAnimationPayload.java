/*
 * Carries one entity's meditation state from the server to clients, along with whether its
 * cultivation path is demonic and its realm index. broadcast reads these from the subject's
 * CULTIVATION attachment and sends the payload to nearby players in the same level. On each
 * receiving client, handle forwards the four fields to ClientMeditationAnimationState. The codec
 * writes the fields in record order, so the sending and receiving sides must agree on that order.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.sect.CultivationPath;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MeditationAnimationPayload(int entityId, boolean meditating, boolean demonic, int realm)
        implements CustomPacketPayload {

    /**
     * Shorter form for callers that only know the on/off state; it fills in demonic as false and
     * realm as 0.
     */
    public MeditationAnimationPayload(int entityId, boolean meditating) {
        this(entityId, meditating, false, 0);
    }

    public static final Type<MeditationAnimationPayload> TYPE = new Type<>(
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "eternal_cultivation",
                    "meditation_animation"));

    /**
     * StreamCodec.composite encodes each getter in the listed order and rebuilds the record
     * through the canonical four-argument constructor, so the field order here must match the
     * record header.
     */
    public static final StreamCodec<ByteBuf, MeditationAnimationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MeditationAnimationPayload::entityId,
            ByteBufCodecs.BOOL, MeditationAnimationPayload::meditating,
            ByteBufCodecs.BOOL, MeditationAnimationPayload::demonic,
            ByteBufCodecs.VAR_INT, MeditationAnimationPayload::realm,
            MeditationAnimationPayload::new);

    /**
     * Calls the client state directly with the decoded fields, without routing through
     * context.enqueueWork.
     */
    public static void handle(MeditationAnimationPayload payload, IPayloadContext context) {
        ClientMeditationAnimationState.update(
                payload.entityId(), payload.meditating(), payload.demonic(), payload.realm());
    }

    /** Broadcast a meditation state change to the subject and to players in its level within 256 blocks. */
    public static void broadcast(ServerPlayer subject, boolean meditating) {
        CultivationData data = subject.getData(ModAttachments.CULTIVATION);
        MeditationAnimationPayload payload = new MeditationAnimationPayload(
                subject.getId(),
                meditating,
                data.path() == CultivationPath.DEMONIC,
                data.realmIndex());
        // Comparing against 256 squared (65536) avoids a square root: a viewer 200 blocks away
        // gives 40000 and receives the packet, while one 300 blocks away gives 90000 and does not.
        for (ServerPlayer viewer : subject.serverLevel().players()) {
            if (viewer == subject || viewer.distanceToSqr(subject) <= 256 * 256) {
                PacketDistributor.sendToPlayer(viewer, payload);
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
