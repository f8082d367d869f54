// Stand-in for Minecraft's LivingEntityRenderer (net.minecraft.client.renderer.entity): poses the model from the entity and runs the layers; no pixels are drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        // Plain linear interpolation, unlike Minecraft's rotLerp, which takes the short way across
        // the ±180 degree wrap.
        float bodyYaw = entity.yBodyRotO + (entity.yBodyRot - entity.yBodyRotO) * partialTick;
        float headYaw = entity.getYHeadRot() - bodyYaw;
        float headPitch = entity.getXRot();
        float ageInTicks = entity.tickCount + partialTick;
        setupRotations(entity, pose, ageInTicks, bodyYaw, partialTick);
        pose.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, pose, partialTick);
        pose.translate(0.0F, -1.501F, 0.0F);
        // Fixed at zero here; Minecraft takes limb swing from the entity's walk animation, so
        // models never stride in this stub.
        float limbSwing = 0.0F;
        float limbSwingAmount = 0.0F;
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch);
        if (!entity.isInvisible()) {
            VertexConsumer buffer = buffers.getBuffer(model.renderType(getTextureLocation(entity)));
            // Always NO_OVERLAY, where Minecraft passes overlay coordinates that tint a hurt or
            // dying entity red.
            model.renderToBuffer(pose, buffer, packedLight, OverlayTexture.NO_OVERLAY, -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(pose, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, headYaw, headPitch);
            }
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    protected void setupRotations(T entity, PoseStack pose, float ageInTicks, float bodyYaw, float partialTick) {
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
        if (entity.deathTime > 0) {
            float fall = (entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F;
            fall = Math.min(1.0F, (float) Math.sqrt(fall));
            pose.mulPose(new Quaternionf().rotationZ((float) Math.toRadians(fall * getFlipDegrees(entity))));
        }
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {}

    protected float getFlipDegrees(T entity) {
        return 90.0F;
    }
}
