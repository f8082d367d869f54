// Stand-in for Minecraft's GameRenderer (net.minecraft.client.renderer): holds the main camera and named shader stand-ins.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    /**
     * These shaders exist from class load and are never reloaded, while Minecraft's getters return
     * shaders compiled from resources, which are null until loaded.
     */
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", DefaultVertexFormat.POSITION_COLOR);
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex", DefaultVertexFormat.POSITION_TEX);
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR);
    private static final ShaderInstance EYES = new ShaderInstance("rendertype_eyes", DefaultVertexFormat.NEW_ENTITY);
    private static final ShaderInstance ENTITY_CUTOUT_NO_CULL = new ShaderInstance("rendertype_entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY);
    private static final ShaderInstance ENTITY_TRANSLUCENT = new ShaderInstance("rendertype_entity_translucent", DefaultVertexFormat.NEW_ENTITY);

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() { return mainCamera; }
    public Minecraft getMinecraft() { return minecraft; }

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }
    public static ShaderInstance getRendertypeEyesShader() { return EYES; }
    public static ShaderInstance getRendertypeEntityCutoutNoCullShader() { return ENTITY_CUTOUT_NO_CULL; }
    public static ShaderInstance getRendertypeEntityTranslucentShader() { return ENTITY_TRANSLUCENT; }
}
