// Stand-in for Minecraft's RenderStateShard (net.minecraft.client.renderer): named render-state pieces whose setup/clear are no-ops.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    /**
     * Every built-in shard here runs this empty action on setup and clear, while in Minecraft each
     * one changes its render state, such as blending, depth function, face culling or the bound
     * shader and texture.
     */
    private static final Runnable NOTHING = () -> {};

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", NOTHING, NOTHING);
    public static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", NOTHING, NOTHING);
    public static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", NOTHING, NOTHING);
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", NOTHING, NOTHING);
    public static final ShaderStateShard NO_SHADER = new ShaderStateShard();
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionColorShader);
    public static final ShaderStateShard POSITION_TEX_SHADER = new ShaderStateShard(GameRenderer::getPositionTexShader);
    public static final ShaderStateShard POSITION_TEX_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionTexColorShader);
    public static final ShaderStateShard RENDERTYPE_EYES_SHADER = new ShaderStateShard(GameRenderer::getRendertypeEyesShader);
    public static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = new ShaderStateShard(GameRenderer::getRendertypeEntityCutoutNoCullShader);
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard(GameRenderer::getRendertypeEntityTranslucentShader);
    public static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
    public static final CullStateShard CULL = new CullStateShard(true);
    public static final CullStateShard NO_CULL = new CullStateShard(false);
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    public static final DepthTestStateShard EQUAL_DEPTH_TEST = new DepthTestStateShard("==", 514);
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    public static final WriteMaskStateShard DEPTH_WRITE = new WriteMaskStateShard(false, true);
    public static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    public static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    public static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    public static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
    public static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", NOTHING, NOTHING);
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", NOTHING, NOTHING);
    public static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", NOTHING, NOTHING);
    public static final OutputStateShard TRANSLUCENT_TARGET = new OutputStateShard("translucent_target", NOTHING, NOTHING);
    public static final OutputStateShard PARTICLES_TARGET = new OutputStateShard("particles_target", NOTHING, NOTHING);
    public static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target", NOTHING, NOTHING);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }

    @Override
    public String toString() { return name; }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;

        /**
         * Minecraft makes this shader the active one on setup, while here the supplier is only
         * stored for shader().
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", NOTHING, NOTHING);
            this.shader = Optional.of(shader);
        }

        public ShaderStateShard() {
            super("shader", NOTHING, NOTHING);
            this.shader = Optional.empty();
        }

        public Optional<Supplier<ShaderInstance>> shader() { return shader; }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setup, Runnable clear) { super("texture", setup, clear); }
        EmptyTextureStateShard() { this(NOTHING, NOTHING); }
        protected Optional<ResourceLocation> cutoutTexture() { return Optional.empty(); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        private final boolean blur;
        private final boolean mipmap;

        /**
         * Minecraft binds this texture on setup and applies blur and mipmap filtering, while here
         * nothing is bound.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super(NOTHING, NOTHING);
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override protected Optional<ResourceLocation> cutoutTexture() { return texture; }
        public boolean blur() { return blur; }
        public boolean mipmap() { return mipmap; }

        @Override
        public String toString() { return name + "[" + texture.get() + "(blur=" + blur + ", mipmap=" + mipmap + ")]"; }
    }

    public static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
            super(name, setup, clear);
            this.enabled = enabled;
        }

        public boolean enabled() { return enabled; }

        @Override
        public String toString() { return name + "[" + enabled + "]"; }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) { super("cull", NOTHING, NOTHING, cull); }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap", NOTHING, NOTHING, lightmap); }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", NOTHING, NOTHING, overlay); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        private final int function;

        /**
         * functionName is dropped here, so toString gives only the bare name, while Minecraft
         * keeps it and prints it in brackets.
         */
        public DepthTestStateShard(String functionName, int depthFunction) {
            super("depth_test", NOTHING, NOTHING);
            this.function = depthFunction;
        }

        public int function() { return function; }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean writeColor;
        private final boolean writeDepth;

        /**
         * Minecraft turns off colour or depth writing on setup and back on on clear, while here
         * both flags are only stored.
         */
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", NOTHING, NOTHING);
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }

        public boolean writeColor() { return writeColor; }
        public boolean writeDepth() { return writeDepth; }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }
}
