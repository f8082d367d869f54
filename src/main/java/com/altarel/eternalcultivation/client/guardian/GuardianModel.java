/*
 * Abstract base for guardian entity models, whose subclasses supply the world scale, the full pose
 * and the glowing eye pass. setupAnim passes the entity's attack, attack timing, awakened state
 * and death time to animatePose. While the guardian is alive it then adds a turn roll and a
 * forward tilt on top of that pose. The static helpers build bones and textured boxes, shape
 * smooth timing curves and render one nested part under its parents' transforms.
 */
package com.altarel.eternalcultivation.client.guardian;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.altarel.eternalcultivation.entity.CelestialGuardian;
import com.altarel.eternalcultivation.entity.GuardianAttack;
import com.altarel.eternalcultivation.entity.GuardianKind;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public abstract class GuardianModel extends HierarchicalModel<CelestialGuardian> {
    protected final ModelPart root;
    protected GuardianModel(ModelPart root) { this.root = root; }
    @Override public ModelPart root() { return root; }
    public abstract float worldScale();
    public abstract void animatePose(float t, float walk, float amount, float yaw, float pitch, GuardianAttack attack, float attackProgress, boolean awakened, float death);
    public abstract void renderEyes(PoseStack pose, VertexConsumer consumer, int packedLight, int overlay);

    @Override public void setupAnim(CelestialGuardian e, float walk, float amount, float tick, float yaw, float pitch) {
        // Because tick is the entity's age plus the partial tick, tick minus tickCount gives the
        // fraction of the current tick passed to attackTime.
        animatePose(tick, walk, amount, yaw, pitch, e.attack(), e.attackTime(tick - e.tickCount), e.awakened(), e.deathTime);
        // Skipped once deathTime is non-zero, so the death pose from animatePose is left as it is.
        if (e.deathTime == 0) {
            // Yaw change since the last tick, wrapped into the ±180° range and clamped to ±6°
            // before conversion to radians. A turn from 350° to 10° wraps to 20°, is clamped to 6°
            // and becomes about .105 rad.
            float turn = Mth.clamp(Mth.wrapDegrees(e.getYRot() - e.yRotO), -6.0F, 6.0F) * Mth.DEG_TO_RAD;
            ModelPart body = root.getChild("body");
            if (e.kind() == GuardianKind.DRAGON) body = body.getChild("lower_spine").getChild("torso");
            // Roll strength depends on kind. A full 6° turn rolls a phoenix by about .115 rad and
            // any kind other than phoenix or dragon by about .031 rad.
            body.zRot -= turn * (e.kind() == GuardianKind.PHOENIX ? 1.1F : e.kind() == GuardianKind.DRAGON ? .65F : .3F);
            // Forward tilt is .08 times horizontal speed, capped at .07 rad; a speed of .5 gives
            // .04.
            body.xRot += Math.min(.07F, (float) e.getDeltaMovement().horizontalDistance() * .08F);
        }
    }
    /**
     * Restores every part's default pose and makes every part visible, so rotations or hidden
     * parts from an earlier frame do not carry over.
     */
    protected void reset() { root.getAllParts().forEach(ModelPart::resetPose); root.getAllParts().forEach(part -> part.visible = true); }
    /**
     * Gives 0 outside [start, end], eases up to 1 at peak and eases back to 0 at end. wave(.5, 0,
     * 1, 2) computes (.5-0)/(1-0) = .5, and smoothstep(.5) returns .5.
     */
    protected static float wave(float value, float start, float peak, float end) {
        if (value < start || value > end) return 0;
        return (float) (value <= peak ? Mth.smoothstep(Mth.clamp((value - start) / (peak - start), 0, 1)) : 1 - Mth.smoothstep(Mth.clamp((value - peak) / (end - peak), 0, 1)));
    }
    protected static PartDefinition bone(PartDefinition parent, String name, float x, float y, float z, float rx, float ry, float rz) { return parent.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.offsetAndRotation(x, y, z, rx, ry, rz)); }
    protected static PartDefinition box(PartDefinition parent, String name, int material, float x, float y, float z, float w, float h, float d, float px, float py, float pz, float rx, float ry, float rz) {
        // Texture scale grows with the larger of the box's unfolded width 2(w+d) and h+d over 112,
        // with a floor of .16. For w 10, h 20, d 6 that is 32/112 ≈ .286.
        float textureScale = Math.max(.16F, Math.max(2 * (w + d), h + d) / 112.0F);
        // Bit 0 of material selects the left or right 128-pixel column and bit 1 the top or bottom
        // row, each inset by 4 and then scaled. Material 3 at scale .286 gives u = v = round(132 ×
        // .286) = 38.
        int u = Math.round(((material & 1) * 128 + 4) * textureScale), v = Math.round(((material >> 1) * 128 + 4) * textureScale);
        CubeListBuilder cube = CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, w, h, d, CubeDeformation.NONE, textureScale, textureScale);
        return parent.addOrReplaceChild(name, cube, PartPose.offsetAndRotation(px, py, pz, rx, ry, rz));
    }

    /**
     * Applies the root transform and each named ancestor's transform in turn, then renders only
     * the last named part. popPose then undoes every transform, and an empty path renders nothing.
     */
    protected void glowPath(PoseStack pose, VertexConsumer consumer, int packedLight, int overlay, String... path) {
        pose.pushPose(); ModelPart part = root; part.translateAndRotate(pose);
        for (int i = 0; i < path.length; i++) {
            part = part.getChild(path[i]);
            if (i == path.length - 1) part.render(pose, consumer, packedLight, overlay); else part.translateAndRotate(pose);
        }
        pose.popPose();
    }
}
