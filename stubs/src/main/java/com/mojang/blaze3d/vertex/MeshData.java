// Stand-in for Blaze3D's MeshData (com.mojang.blaze3d.vertex): the result of building a buffer (vertex count and mode only).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int vertexCount;

    public MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
        this.format = format;
        this.mode = mode;
        this.vertexCount = vertexCount;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int vertexCount() {
        return vertexCount;
    }

    @Override
    public void close() {}
}
