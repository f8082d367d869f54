// Stand-in for Minecraft's Util (net.minecraft): time, small factories and executors.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.util.RandomSource;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);
    /**
     * One unbounded cached pool of daemon threads, all named Worker, serves background and IO
     * work, whereas Minecraft sizes its background pool to the processors.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }

    public static <T> T getRandom(List<T> list, RandomSource random) {
        return list.get(random.nextInt(list.size()));
    }

    public static <T> T getRandom(T[] array, RandomSource random) {
        return array[random.nextInt(array.length)];
    }

    public static Executor backgroundExecutor() {
        return BACKGROUND;
    }

    /**
     * Returns the same pool as backgroundExecutor, while Minecraft keeps a separate IO pool.
     */
    public static Executor ioPool() {
        return BACKGROUND;
    }

    public static String makeDescriptionId(String type, net.minecraft.resources.ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
