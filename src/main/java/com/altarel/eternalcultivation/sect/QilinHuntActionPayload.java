/*
 * Carries a client request to run a Qilin hunt action, made of a master id and an action code,
 * both as var ints. The handler defers onto the main thread and passes the request to
 * QilinHuntService.act only when the sender is a ServerPlayer.
 */
package com.altarel.eternalcultivation.sect;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client request for a Qilin hunt interaction with a sect master. */
public record QilinHuntActionPayload(int master, int action) implements CustomPacketPayload {
    public static final Type<QilinHuntActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "eternal_cultivation", "qilin_hunt_action"));
    /**
     * Writer and reader must keep the same order, master then action, or the fields swap.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QilinHuntActionPayload> CODEC =
            StreamCodec.of((b,p)->{b.writeVarInt(p.master);b.writeVarInt(p.action);},
                    b->new QilinHuntActionPayload(b.readVarInt(),b.readVarInt()));
    public static void handle(QilinHuntActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(()->{if(ctx.player() instanceof ServerPlayer player)
            QilinHuntService.act(player,payload.master,payload.action);});
    }
    @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
}
