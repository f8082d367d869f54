/*
 * Carries seven integers describing guardian hunt state, with the selected slot's stage packed
 * into stages, and opens the guardian hunt screen when handled on the client. The codec writes
 * them as varints in declaration order and must read them in the same order.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.client.screen.GuardianHuntScreen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuardianHuntPayload(int master, int sect, int path, int realm,
                                  int selected, int stages, int trophies)
        implements CustomPacketPayload {
    public static final Type<GuardianHuntPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "guardian_hunts"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GuardianHuntPayload> CODEC =
            StreamCodec.of((buffer, packet) -> {
                buffer.writeVarInt(packet.master);
                buffer.writeVarInt(packet.sect);
                buffer.writeVarInt(packet.path);
                buffer.writeVarInt(packet.realm);
                buffer.writeVarInt(packet.selected);
                buffer.writeVarInt(packet.stages);
                buffer.writeVarInt(packet.trophies);
            }, buffer -> new GuardianHuntPayload(buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt()));

    /**
     * Each slot occupies two bits of stages, so selected picks a bit pair; with stages 13 (binary
     * 1101), slot 0 gives 1 and slot 1 gives 3.
     */
    public int stage() {
        return (stages >> (selected * 2)) & 3;
    }

    public static void handle(final GuardianHuntPayload packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The screen opens only on a client distribution, so handling this payload elsewhere
            // does nothing.
            if (FMLEnvironment.dist.isClient()) {
                GuardianHuntScreen.open(packet);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
