// Stand-in helper for NeoForge's payload context (net.neoforged.neoforge.network.handling): a plain context whose main-thread work goes to an executor.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadFlow;

public class SimplePayloadContext implements IPayloadContext {
    private final Player player;
    private final PayloadFlow flow;
    private final Executor mainThread;
    private final Consumer<CustomPacketPayload> replies;
    private Component disconnectReason;

    /** mainThread runs enqueued work (use Runnable::run to run it at once); replies receives payloads sent back. */
    public SimplePayloadContext(Player player, PayloadFlow flow, Executor mainThread, Consumer<CustomPacketPayload> replies) {
        this.player = player;
        this.flow = flow;
        this.mainThread = mainThread;
        this.replies = replies;
    }

    @Override public Player player() { return player; }
    @Override public PayloadFlow flow() { return flow; }
    @Override public void reply(CustomPacketPayload payload) { replies.accept(payload); }
    @Override public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, mainThread); }
    @Override public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) { return CompletableFuture.supplyAsync(task, mainThread); }
    @Override public void disconnect(Component reason) { disconnectReason = reason; }

    /** The reason passed to disconnect, or null. */
    public Component getDisconnectReason() { return disconnectReason; }
}
