// Stand-in for Minecraft's OptionInstance (net.minecraft.client): a named option holding one value.
package net.minecraft.client;

import java.util.function.Consumer;

public class OptionInstance<T> {
    private final String caption;
    private T value;
    private Consumer<T> onValueUpdate = v -> {};

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T get() { return value; }

    /**
     * Stores without validation and notifies even when unchanged, unlike Minecraft.
     */
    public void set(T value) {
        this.value = value;
        onValueUpdate.accept(value);
    }

    public void onValueUpdate(Consumer<T> listener) { this.onValueUpdate = listener; }

    @Override
    public String toString() { return caption; }
}
