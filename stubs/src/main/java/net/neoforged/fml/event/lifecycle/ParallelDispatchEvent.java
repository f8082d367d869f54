// Stand-in for FML's ParallelDispatchEvent (net.neoforged.fml.event.lifecycle): keeps work queued for the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.neoforged.fml.ModContainer;

public abstract class ParallelDispatchEvent extends ModLifecycleEvent {
    private final List<Runnable> work = new ArrayList<>();

    protected ParallelDispatchEvent(ModContainer container) { super(container); }

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                future.complete(supplier.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    /** Runs (and clears) the queued work in order; the host calls this on its main thread after dispatch. */
    public void runEnqueuedWork() {
        List<Runnable> copy = new ArrayList<>(work);
        work.clear();
        copy.forEach(Runnable::run);
    }

    public int pendingWork() { return work.size(); }
}
