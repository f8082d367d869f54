// Stand-in for one registered payload (net.neoforged.neoforge.network.registration): its type, codec, handler and allowed directions.
package net.neoforged.neoforge.network.registration;

import java.util.Set;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public record PayloadRegistration<T extends CustomPacketPayload>(
        CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler,
        Set<PayloadFlow> flows,
        String version,
        boolean optional) {

    @SuppressWarnings("unchecked")
    public void handle(CustomPacketPayload payload, IPayloadContext context) {
        handler.handle((T) payload, context);
    }
}
