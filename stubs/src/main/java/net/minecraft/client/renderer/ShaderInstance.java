// Stand-in for Minecraft's ShaderInstance (net.minecraft.client.renderer): a named shader; nothing is compiled.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;

    public ShaderInstance(String name, VertexFormat vertexFormat) {
        this.name = name;
        this.vertexFormat = vertexFormat;
    }

    public String getName() { return name; }
    public VertexFormat getVertexFormat() { return vertexFormat; }
    /**
     * No-op here, while Minecraft binds the program and uploads its uniforms.
     */
    public void apply() {}
    public void clear() {}

    @Override
    public void close() {}
}
