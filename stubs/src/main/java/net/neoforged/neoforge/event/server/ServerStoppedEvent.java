// Stand-in for NeoForge's ServerStoppedEvent (net.neoforged.neoforge.event.server): a server lifecycle stage.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) { super(server); }
}
