// Stand-in for Minecraft's TickTask (net.minecraft.server): a server task stamped with the tick it was queued on.
// The host runs every queued task on the next tick, so the stamp is not kept.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
