// Stand-in for NeoForge's IPayloadContext (net.neoforged.neoforge.network.handling): the receiving side of a payload (player, main-thread work, reply).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadFlow;

public interface IPayloadContext {
    /** The sending player on the server, or the local player on the client. */
    Player player();

    /** The direction the payload travelled. */
    PayloadFlow flow();

    /** Sends a payload back the other way. */
    void reply(CustomPacketPayload payload);

    /** Runs the task on the main game thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    void disconnect(net.minecraft.network.chat.Component reason);
}
