// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer): hands out counting buffers per RenderType and "draws" (no-op) on endBatch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
        return immediateWithBuffers(new LinkedHashMap<>(), sharedBuffer);
    }

    static BufferSource immediateWithBuffers(SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers, ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, fixedBuffers);
    }

    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new HashMap<>();
        protected RenderType lastSharedType;
        private int drawnVertices;

        protected BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // An already started builder is always reused here, while Minecraft first ends the
            // batch for types that cannot merge consecutive geometry.
            BufferBuilder builder = startedBuilders.get(renderType);
            if (builder != null) return builder;
            ByteBufferBuilder fixed = fixedBuffers.get(renderType);
            if (fixed == null) {
                if (lastSharedType != null) endBatch(lastSharedType);
                lastSharedType = renderType;
                fixed = sharedBuffer;
            }
            builder = new BufferBuilder(fixed, renderType.mode(), renderType.format());
            startedBuilders.put(renderType, builder);
            return builder;
        }

        public void endLastBatch() {
            if (lastSharedType != null) endBatch(lastSharedType);
        }

        public void endBatch() {
            endLastBatch();
            // Builders end in hash-map order here, while Minecraft walks fixedBuffers in their
            // insertion order, so the draw order can differ.
            for (RenderType type : new ArrayList<>(startedBuilders.keySet())) endBatch(type);
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (renderType == lastSharedType) lastSharedType = null;
            if (builder == null) return;
            MeshData mesh = builder.build();
            if (mesh != null) {
                drawnVertices += mesh.vertexCount();
                renderType.draw(mesh);
            }
        }

        /** Total vertices handed to draw() so far. */
        public int drawnVertices() { return drawnVertices; }
    }
}
