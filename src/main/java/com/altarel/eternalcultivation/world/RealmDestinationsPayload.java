/*
 * Server-to-client message that carries the bitmask of unlocked guardian destinations and whether
 * returning is possible. The codec writes a varint and then a boolean, and reads them in the same
 * order. On receipt, opening GuardianRealmScreen is queued onto the main thread.
 */
package com.altarel.eternalcultivation.world;

import com.altarel.eternalcultivation.client.screen.GuardianRealmScreen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RealmDestinationsPayload(int unlocked, boolean canReturn) implements CustomPacketPayload {
    public static final Type<RealmDestinationsPayload> TYPE = new Type<>(ResourceLocation.parse("eternal_cultivation:realm_destinations"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RealmDestinationsPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> { buffer.writeVarInt(payload.unlocked); buffer.writeBoolean(payload.canReturn); },
            buffer -> new RealmDestinationsPayload(buffer.readVarInt(), buffer.readBoolean()));

    public static void handle(RealmDestinationsPayload payload, IPayloadContext context) {
        // The distribution check keeps the client-only screen from being called on a dedicated
        // server.
        context.enqueueWork(() -> { if (FMLEnvironment.dist.isClient()) GuardianRealmScreen.open(payload); });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
