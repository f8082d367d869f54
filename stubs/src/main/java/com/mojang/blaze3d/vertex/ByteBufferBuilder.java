// Stand-in for Blaze3D's ByteBufferBuilder (com.mojang.blaze3d.vertex): a scratch buffer that only tracks its capacity and open state.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;
    private boolean closed;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    public boolean isClosed() {
        return closed;
    }

    public void clear() {}

    public void discard() {}

    @Override
    public void close() {
        closed = true;
    }
}
