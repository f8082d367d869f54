/*
 * Carries the server's inner-world state to the client as a network payload and passes it to
 * InnerWorldScreen.receive on the client's main thread through enqueueWork. The codec writes and
 * reads the fields in declaration order, so both sides must change together.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.client.innerworld.InnerWorldScreen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record InnerWorldSnapshot(boolean open, int paid, int cell, int[] amounts,
        int body, int spirit, int insight, boolean inside, int attuneTier, int seconds,
        int elixirs, int elixirColors, int pillarMask,
        int specialization, int focusCooldown, int finalForm) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<InnerWorldSnapshot> TYPE = new CustomPacketPayload.Type(
            ResourceLocation.parse("eternal_cultivation:inner_world_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InnerWorldSnapshot> CODEC = StreamCodec.of(
            (b,p)->{b.writeBoolean(p.open);b.writeVarInt(p.paid);b.writeVarInt(p.cell);
                // amounts is sent as exactly 12 var-ints with no length prefix, so the array must
                // hold at least 12 entries, and the decoder always builds 12.
                for(int i=0;i<12;i++)b.writeVarInt(p.amounts[i]);b.writeVarInt(p.body);
                b.writeVarInt(p.spirit);b.writeVarInt(p.insight);b.writeBoolean(p.inside);
                b.writeVarInt(p.attuneTier);b.writeVarInt(p.seconds);b.writeVarInt(p.elixirs);
                b.writeVarInt(p.elixirColors);b.writeVarInt(p.pillarMask);
                b.writeVarInt(p.specialization);b.writeVarInt(p.focusCooldown);b.writeVarInt(p.finalForm);}, b->{
            boolean open=b.readBoolean();int paid=b.readVarInt(),cell=b.readVarInt();
            int[] amounts=new int[12];for(int i=0;i<12;i++)amounts[i]=b.readVarInt();
            // Java evaluates constructor arguments left to right, so these inline reads follow the
            // write order from body through finalForm.
            return new InnerWorldSnapshot(open,paid,cell,amounts,b.readVarInt(),b.readVarInt(),b.readVarInt(),
                    b.readBoolean(),b.readVarInt(),b.readVarInt(),b.readVarInt(),
                    b.readVarInt(),b.readVarInt(),b.readVarInt(),b.readVarInt(),b.readVarInt());});
    public static void handle(InnerWorldSnapshot p,IPayloadContext ctx){ctx.enqueueWork(()->InnerWorldScreen.receive(p));}
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){return TYPE;}
}
