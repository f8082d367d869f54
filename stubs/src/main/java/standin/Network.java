// Stand-in for the integrated server's connection: payloads go through their registered StreamCodec to the other side's handler.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadFlow;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

public final class Network implements PacketDistributor.Transport {
    /** Every payload delivered (after its encode/decode round trip), oldest first. */
    public final List<PacketDistributor.Sent> log = Collections.synchronizedList(new ArrayList<>());
    /** Client-side main-thread queue: received payloads and their enqueued work, drained at the start of each client tick. */
    final Queue<Runnable> clientQueue = new ArrayDeque<>();

    @Override
    public void toServer(CustomPacketPayload payload) {
        ServerPlayer player = Host.connectedPlayer();
        if (player == null) return;
        CustomPacketPayload copy = roundTrip(payload, PayloadFlow.SERVERBOUND);
        log.add(new PacketDistributor.Sent("server", player, copy));
        Host.server().execute(() -> Host.guard("server handler of " + copy.type().id(), () -> NetworkRegistry.handle(copy,
                PayloadFlow.SERVERBOUND, new Context(player, PayloadFlow.SERVERBOUND, reply -> toPlayer(player, reply)))));
    }

    @Override
    public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player != Host.connectedPlayer()) return;
        CustomPacketPayload copy = roundTrip(payload, PayloadFlow.CLIENTBOUND);
        log.add(new PacketDistributor.Sent("player", player, copy));
        synchronized (clientQueue) {
            clientQueue.add(() -> Host.guard("client handler of " + copy.type().id(), () -> NetworkRegistry.handle(copy,
                    PayloadFlow.CLIENTBOUND, new Context(Minecraft.getInstance().player, PayloadFlow.CLIENTBOUND, this::toServer))));
        }
    }

    @Override
    public void toDimension(ServerLevel level, CustomPacketPayload payload) {
        ServerPlayer player = Host.connectedPlayer();
        if (player != null && player.level() == level) toPlayer(player, payload);
    }

    /** Only the host's own player has a client; it tracks entities in its level (and itself when includeSelf). */
    @Override
    public void toTracking(Entity entity, boolean includeSelf, CustomPacketPayload payload) {
        ServerPlayer player = Host.connectedPlayer();
        if (player != null && player.level() == entity.level() && (entity != player || includeSelf)) toPlayer(player, payload);
    }

    @Override
    public void toAll(CustomPacketPayload payload) {
        ServerPlayer player = Host.connectedPlayer();
        if (player != null) toPlayer(player, payload);
    }

    /** Runs the client's received payloads and the work they enqueued. */
    void drainClient() {
        while (true) {
            Runnable task;
            synchronized (clientQueue) {
                task = clientQueue.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    void clearClient() {
        synchronized (clientQueue) {
            clientQueue.clear();
        }
    }

    /** Encodes the payload with its registered codec into a fresh buffer and decodes it back, as the wire would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload roundTrip(CustomPacketPayload payload, PayloadFlow flow) {
        PayloadRegistration<?> registration = NetworkRegistry.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (!registration.flows().contains(flow)) throw new IllegalStateException("Payload " + payload.type().id() + " may not travel " + flow);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Host.server().registryAccess());
        StreamCodec codec = registration.codec();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    /** The receiving side's context: handlers already run on the host (main) thread, so enqueued work runs at once; errors are kept. */
    record Context(Player player, PayloadFlow flow, Consumer<CustomPacketPayload> replies) implements IPayloadContext {
        @Override public void reply(CustomPacketPayload payload) { replies.accept(payload); }
        @Override public void disconnect(Component reason) { Host.DISCONNECTS.add(reason.getString()); }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return enqueueWork(() -> { task.run(); return null; });
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (RuntimeException | Error e) {
                Host.guard("enqueued work", () -> { throw e; });
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
