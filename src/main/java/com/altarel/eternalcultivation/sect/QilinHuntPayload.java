/*
 * Carries Qilin hunt state from server to client as six var ints and opens QilinHuntScreen with
 * it. The handler runs on the main thread through enqueueWork.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.client.screen.QilinHuntScreen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Qilin hunt state sent to the client to open the hunt screen. */
public record QilinHuntPayload(int master,int sect,int playerPath,int realm,int stage,int hearts) implements CustomPacketPayload {
    public static final Type<QilinHuntPayload> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("eternal_cultivation","qilin_hunt"));
    /**
     * Field order on the wire is master, sect, playerPath, realm, stage, hearts; reader and writer
     * must both follow it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,QilinHuntPayload> CODEC=StreamCodec.of(
            (b,p)->{b.writeVarInt(p.master);b.writeVarInt(p.sect);b.writeVarInt(p.playerPath);b.writeVarInt(p.realm);b.writeVarInt(p.stage);b.writeVarInt(p.hearts);},
            b->new QilinHuntPayload(b.readVarInt(),b.readVarInt(),b.readVarInt(),b.readVarInt(),b.readVarInt(),b.readVarInt()));
    /**
     * The dist check means QilinHuntScreen.open is only called in a client environment, never on a
     * dedicated server.
     */
    public static void handle(QilinHuntPayload payload,IPayloadContext ctx){ctx.enqueueWork(()->{if(FMLEnvironment.dist.isClient())QilinHuntScreen.open(payload);});}
    @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
}
