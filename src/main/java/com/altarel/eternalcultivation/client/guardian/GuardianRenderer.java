/*
 * Draws one guardian kind using the model chosen for that kind, a texture named after the kind's
 * id, and a shadow radius of 2.8 for Xuanwu or 2.0 for the others. An added layer draws the
 * model's eye geometry with the eyes render type at full brightness. Before the model is drawn,
 * the pose stack is scaled by the model's world scale. The usual sideways tip-over on death is
 * turned off, since the models receive the death time themselves.
 */
package com.altarel.eternalcultivation.client.guardian;

import com.mojang.blaze3d.vertex.PoseStack;
import com.altarel.eternalcultivation.entity.CelestialGuardian;
import com.altarel.eternalcultivation.entity.GuardianKind;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class GuardianRenderer extends MobRenderer<CelestialGuardian, GuardianModel> {
    private final ResourceLocation texture;

    public GuardianRenderer(EntityRendererProvider.Context context, GuardianKind kind) {
        super(context, createModel(context, kind), kind == GuardianKind.XUANWU ? 2.8F : 2.0F);
        texture = ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "textures/entity/" + kind.id + ".png");
        addLayer(new RenderLayer<>(this) {
            @Override public void render(PoseStack pose, MultiBufferSource buffers, int light, CelestialGuardian guardian,
                    float walk, float amount, float partial, float tick, float yaw, float pitch) {
                // No eyes are drawn for invisible or dead guardians.
                if (guardian.isInvisible() || !guardian.isAlive()) return;
                // Packed light 0xf000f0 sets block and sky light both to 15, so the eyes are drawn
                // fully bright whatever the surrounding light.
                getParentModel().renderEyes(pose, buffers.getBuffer(RenderType.eyes(texture)), 0xf000f0, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    private static GuardianModel createModel(EntityRendererProvider.Context context, GuardianKind kind) {
        // A switch expression with no default must cover every GuardianKind, so adding a kind will
        // not compile until a case is added here.
        return switch (kind) {
            case PHOENIX -> new PhoenixModel(context.bakeLayer(PhoenixModel.LAYER));
            case DRAGON -> new WaterDragonModel(context.bakeLayer(WaterDragonModel.LAYER));
            case XUANWU -> new XuanwuModel(context.bakeLayer(XuanwuModel.LAYER));
        };
    }

    @Override public ResourceLocation getTextureLocation(CelestialGuardian entity) { return texture; }
    /**
     * Returning 0 turns off the base renderer's death rotation.
     */
    @Override protected float getFlipDegrees(CelestialGuardian entity) { return 0; }
    @Override protected void scale(CelestialGuardian entity, PoseStack pose, float partial) {
        // A uniform scale from the model, applied before the model renders, so each guardian kind
        // sets its own in-world size.
        float scale = model.worldScale();
        pose.scale(scale, scale, scale);
    }
}
