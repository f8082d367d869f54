// Stand-in for NeoForge's PayloadRegistrar (net.neoforged.neoforge.network.registration): registers payload codecs and handlers under a version.
package net.neoforged.neoforge.network.registration;

import java.util.EnumSet;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * version and optional are only copied into each registration. Nothing compares them between the
 * two sides or refuses a connection on a mismatch, as NeoForge's negotiation does.
 */
public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) { this(version, false); }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.add(new PayloadRegistration<>(type, codec, handler, EnumSet.of(PayloadFlow.CLIENTBOUND), version, optional));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.add(new PayloadRegistration<>(type, codec, handler, EnumSet.of(PayloadFlow.SERVERBOUND), version, optional));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.add(new PayloadRegistration<>(type, codec, handler, EnumSet.allOf(PayloadFlow.class), version, optional));
        return this;
    }

    public PayloadRegistrar versioned(String version) { return new PayloadRegistrar(version, optional); }

    public PayloadRegistrar optional() { return new PayloadRegistrar(version, true); }

    public String version() { return version; }
}
