// Stand-in for Minecraft's RenderType (net.minecraft.client.renderer): named vertex format/mode plus state shards; draw() is a no-op.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entityType(String kind, ResourceLocation texture, ShaderStateShard shader, TransparencyStateShard transparency,
            CullStateShard cull, boolean translucent) {
        return CACHE.computeIfAbsent(kind + ":" + texture, key -> create(kind, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536,
                true, translucent, CompositeState.builder().setShaderState(shader).setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(transparency).setCullState(cull).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY)
                        .createCompositeState(true)));
    }

    /**
     * Minecraft gives entitySolid and entityCutout their own solid and cutout shaders, while here
     * both use the cutout-no-cull shader.
     */
    public static RenderType entitySolid(ResourceLocation texture) {
        return entityType("entity_solid", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_TRANSPARENCY, CULL, false);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return entityType("entity_cutout", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_TRANSPARENCY, CULL, false);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entityType("entity_cutout_no_cull", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_TRANSPARENCY, NO_CULL, false);
    }

    /**
     * outline is ignored here and the type is always built with outline on, while Minecraft passes
     * it to createCompositeState.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture, boolean outline) {
        return entityCutoutNoCull(texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entityType("entity_translucent", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL, true);
    }

    /**
     * outline is ignored here as well, while Minecraft builds a separate type for each value.
     */
    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) {
        return entityTranslucent(texture);
    }

    /**
     * Minecraft's eyes type writes colour only, has no lightmap, overlay or outline, and sorts on
     * upload, while here it gets the shared entity settings.
     */
    public static RenderType eyes(ResourceLocation texture) {
        return entityType("eyes", texture, RENDERTYPE_EYES_SHADER, ADDITIVE_TRANSPARENCY, CULL, false);
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }
    public boolean affectsCrumbling() { return affectsCrumbling; }
    public boolean sortOnUpload() { return sortOnUpload; }

    /** Uploads and draws the mesh: here only the state hooks run and the mesh is released. */
    public void draw(MeshData mesh) {
        setupRenderState();
        mesh.close();
        clearRenderState();
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        public CompositeState state() { return state; }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;
        final boolean outline;

        CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public List<RenderStateShard> states() { return states; }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard textureState = NO_TEXTURE;
            private ShaderStateShard shaderState = NO_SHADER;
            private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
            private DepthTestStateShard depthTestState = LEQUAL_DEPTH_TEST;
            private CullStateShard cullState = CULL;
            private LightmapStateShard lightmapState = NO_LIGHTMAP;
            private OverlayStateShard overlayState = NO_OVERLAY;
            private LayeringStateShard layeringState = NO_LAYERING;
            private OutputStateShard outputState = MAIN_TARGET;
            private WriteMaskStateShard writeMaskState = COLOR_DEPTH_WRITE;

            CompositeStateBuilder() {}

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard state) { textureState = state; return this; }
            public CompositeStateBuilder setShaderState(ShaderStateShard state) { shaderState = state; return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) { transparencyState = state; return this; }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) { depthTestState = state; return this; }
            public CompositeStateBuilder setCullState(CullStateShard state) { cullState = state; return this; }
            public CompositeStateBuilder setLightmapState(LightmapStateShard state) { lightmapState = state; return this; }
            public CompositeStateBuilder setOverlayState(OverlayStateShard state) { overlayState = state; return this; }
            public CompositeStateBuilder setLayeringState(LayeringStateShard state) { layeringState = state; return this; }
            public CompositeStateBuilder setOutputState(OutputStateShard state) { outputState = state; return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) { writeMaskState = state; return this; }

            public CompositeState createCompositeState(boolean outline) {
                // Minecraft's composite state also carries texturing, line-width and colour-logic
                // shards, while only these ten are kept here.
                return new CompositeState(List.of(textureState, shaderState, transparencyState, depthTestState, cullState,
                        lightmapState, overlayState, layeringState, outputState, writeMaskState), outline);
            }
        }
    }
}
