/*
 * Carries three integers, a master, a selected slot and an action, to GuardianHuntService.act. The
 * codec writes them as varints in that order and reads them back in the same order, so changing
 * one side means changing the other.
 */
package com.altarel.eternalcultivation.sect;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuardianHuntActionPayload(int master, int selected, int action)
        implements CustomPacketPayload {
    public static final Type<GuardianHuntActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "guardian_hunt_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GuardianHuntActionPayload> CODEC =
            StreamCodec.of((buffer, packet) -> {
                buffer.writeVarInt(packet.master);
                buffer.writeVarInt(packet.selected);
                buffer.writeVarInt(packet.action);
            }, buffer -> new GuardianHuntActionPayload(
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));

    public static void handle(final GuardianHuntActionPayload packet, final IPayloadContext context) {
        // The work is queued onto the main thread, and it runs only when the sending player is a
        // ServerPlayer.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                GuardianHuntService.act(player, packet.master, packet.selected, packet.action);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
