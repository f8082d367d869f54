// Stand-in for NeoForge's NetworkRegistry (net.neoforged.neoforge.network.registration): every registered payload, by id.
package net.neoforged.neoforge.network.registration;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static synchronized void add(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id)) throw new IllegalStateException("Payload " + id + " is already registered");
        PAYLOADS.put(id, registration);
    }

    public static synchronized PayloadRegistration<?> get(ResourceLocation id) { return PAYLOADS.get(id); }

    public static synchronized Collection<PayloadRegistration<?>> all() { return Collections.unmodifiableCollection(PAYLOADS.values()); }

    public static synchronized void clear() { PAYLOADS.clear(); }

    /** Hands a received payload to its registered handler; fails if unknown or sent the wrong way. */
    public static void handle(CustomPacketPayload payload, PayloadFlow flow, IPayloadContext context) {
        PayloadRegistration<?> registration = get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (!registration.flows().contains(flow)) throw new IllegalStateException("Payload " + payload.type().id() + " may not travel " + flow);
        // The payload object goes straight to the handler on the calling thread and its codec is
        // never applied, where NeoForge decodes the received bytes first.
        registration.handle(payload, context);
    }
}
