/*
 * Draws the Jadeflame Qilin with QilinModel and one fixed texture, scaled up 1.85 times, with a
 * shadow radius of 1.8. An extra layer redraws the eyes and flame inlays as emissive geometry. The
 * inlays are tinted a grey whose brightness comes from the current attack's progress, the awakened
 * state and a pulse driven by the entity's age.
 */
package com.altarel.eternalcultivation.client.qilin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.altarel.eternalcultivation.entity.JadeflameQilin;
import com.altarel.eternalcultivation.entity.QilinAttack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class QilinRenderer extends MobRenderer<JadeflameQilin, QilinModel>
{
    public static final ResourceLocation TEXTURE;

    static
    {
        TEXTURE = ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "textures/entity/jadeflame_qilin.png");
    }

    public QilinRenderer(final EntityRendererProvider.Context context)
    {
        super(context, new QilinModel(context.bakeLayer(QilinModel.LAYER)), 1.8F);
        addLayer(new RenderLayer<>(this)
        {
            @Override
            public void render(final PoseStack pose, final MultiBufferSource buffers, final int light, final JadeflameQilin qilin,
                               final float walk, final float walkAmount, final float partialTick, final float age,
                               final float yaw, final float pitch)
            {
                // Nothing glows while the qilin is invisible or dead.
                if (qilin.isInvisible() || !qilin.isAlive()) return;
                // The eyes render type reuses the main texture but ignores world lighting, and the
                // same buffer serves both the eyes and the inlays.
                final VertexConsumer buffer = buffers.getBuffer(RenderType.eyes(TEXTURE));
                getParentModel().renderEyes(pose, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY);
                final float attackTime = qilin.getAttackTime(partialTick);
                // Ramps up over the attack's first 24 ticks and fades out over its last 12
                final float power = qilin.getAttack() == QilinAttack.IDLE
                        ? 0F
                        : Mth.clamp(attackTime / 24F, 0F, 1F)
                          * Mth.clamp((qilin.getAttack().duration - attackTime) / 12F, 0F, 1F);
                // A worked value: idle and not awakened gives 0.035; awakened at full power with
                // the sine at zero gives 0.035 + 0.07 + 0.19 = 0.295. The peak is 0.35 when the
                // sine is 1, so the channel value stays well under 255.
                final float luminance = 0.035F + (qilin.isAwakened() ? 0.07F : 0F)
                        + power * (0.19F + 0.055F * Mth.sin(age * 0.35F));
                // For example, luminance 0.295 gives 75, and idle 0.035 gives 8.
                final int value = (int) (255F * luminance);
                // The same value goes into red, green and blue with full alpha, so the tint is an
                // opaque grey that only scales brightness.
                final int colour = 0xFF000000 | (value << 16) | (value << 8) | value;
                getParentModel().renderFlameInlays(pose, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY, colour);
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(final JadeflameQilin qilin)
    {
        return TEXTURE;
    }

    @Override
    protected void scale(final JadeflameQilin qilin, final PoseStack pose, final float partialTick)
    {
        // The scale is uniform on all three axes.
        pose.scale(1.85F, 1.85F, 1.85F);
    }

    @Override
    protected float getFlipDegrees(final JadeflameQilin qilin)
    {
        // Zero flip degrees means the body does not tip over during the death animation.
        return 0F;
    }
}
