/*
 * Client-to-server request naming one destination index, encoded as a single varint. The handler
 * runs on the main thread and passes the index to GuardianRealmTravel.travel, which performs every
 * check. Its boolean result is discarded, so a refused request gets no reply apart from messages
 * travel itself shows.
 */
package com.altarel.eternalcultivation.world;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RealmTravelPayload(int destination) implements CustomPacketPayload {
    public static final Type<RealmTravelPayload> TYPE =
            new Type<>(ResourceLocation.parse("eternal_cultivation:realm_travel"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RealmTravelPayload> CODEC =
            StreamCodec.of((buffer, payload) -> buffer.writeVarInt(payload.destination),
                    buffer -> new RealmTravelPayload(buffer.readVarInt()));

    public static void handle(RealmTravelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // Only a server-side player can travel; any other sender is ignored.
            if (player instanceof ServerPlayer server)
                GuardianRealmTravel.travel(server, payload.destination);
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
