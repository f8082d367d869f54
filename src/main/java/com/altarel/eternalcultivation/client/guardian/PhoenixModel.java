/*
 * Builds and animates the Cinderwing phoenix guardian model. createBodyLayer lays out a named part
 * tree on a 256x256 texture, and the constructor looks those parts up by the same names and path,
 * so the two must stay in step. Each frame animatePose starts from reset() and layers relative
 * offsets on top: idle breathing, blinking and the walk cycle first, then attack curves driven by
 * t, then stagger and death. renderEyes draws only the body, neck, head, eyes branch, and
 * worldScale enlarges the model 1.85 times in the world.
 */
package com.altarel.eternalcultivation.client.guardian;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.altarel.eternalcultivation.entity.GuardianAttack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class PhoenixModel extends GuardianModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "cinderwing_phoenix"), "main");
    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart eyes;
    /**
     * Index 0 is the left side (s = -1) and index 1 the right (s = 1), matching the
     * "wing0"/"wing1" and "leg0"/"leg1" names built below.
     */
    private final ModelPart[] wings = new ModelPart[2], elbows = new ModelPart[2], wrists = new ModelPart[2];
    private final ModelPart[] legs = new ModelPart[2], knees = new ModelPart[2];
    private final ModelPart[] tails = new ModelPart[5];

    /**
     * Every name looked up here must match the parent and child path given in createBodyLayer; a
     * renamed or moved part would make the lookup fail.
     */
    public PhoenixModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        neck = body.getChild("neck");
        head = neck.getChild("head");
        jaw = head.getChild("jaw");
        eyes = head.getChild("eyes");
        for (int i = 0; i < 2; i++) {
            wings[i] = body.getChild("wing" + i);
            elbows[i] = wings[i].getChild("elbow");
            wrists[i] = elbows[i].getChild("wrist");
            legs[i] = body.getChild("leg" + i);
            knees[i] = legs[i].getChild("knee");
        }
        for (int i = 0; i < 5; i++) tails[i] = body.getChild("tail" + i);
    }

    @Override
    public float worldScale() {
        return 1.85f;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition m = new MeshDefinition();
        var b = bone(m.getRoot(), "body", 0, -2, 3, -.13f, 0, 0);
        // Wide chest/front.
        box(b, "breast", 1, -4.8f, -7.5f, -10f, 9.6f, 12f, 15f, 0, 0, 0, -.12f, 0, 0);
        box(b, "shoulders", 0, -5.7f, -9f, -7f, 11.4f, 9f, 13f, 0, 0, 0, 0, 0, 0);
        box(b, "keel", 1, -3.5f, -1f, -7f, 7f, 7f, 12f, 0, 0, 0, .12f, 0, 0);
        box(b, "rump", 0, -4f, -6f, 3f, 8f, 9f, 10f, 0, 0, 0, .1f, 0, 0);
        box(b, "tail_base", 0, -2.8f, -4f, 10f, 5.6f, 5.5f, 7f, 0, 0, 0, .1f, 0, 0);
        // The pivot x of (i - 2) * 1.65 centres the five feathers, giving -3.3, -1.65, 0, 1.65 and
        // 3.3, while the z roll of (i - 2) * -.15 fans them out from the middle.
        for (int i = 0; i < 5; i++)
            box(b, "chest_feather" + i, i % 2, -1.25f, 0f, -.45f, 2.5f, 4.5f, .9f, (i - 2) * 1.65f, -5f,
                    -9.8f, .3f, 0, (i - 2) * -.15f);
        var neck = box(b, "neck", 1, -2.8f, -8f, -2.8f, 5.6f, 10f, 5.6f, 0, -7f, -7f, .3f, 0, 0);
        box(neck, "throat", 1, -2.4f, -10f, -4f, 4.8f, 6f, 5f, 0, 0, 0, -.3f, 0, 0);
        for (int i = 0; i < 4; i++)
            box(neck, "ruff" + i, 0, -2f, -1f, 0f, 4f, 2f, 5.5f, 0, -7f + i * 2.2f, 2f, -.35f, 0, 0);
        var h = box(neck, "head", 0, -3.6f, -4.6f, -5f, 7.2f, 7.2f, 8f, 0, -9f, -2f, -.22f, 0, 0);
        box(h, "face", 1, -3.2f, -3.5f, -5.4f, 6.4f, 5f, 2.5f, 0, 0, 0, 0, 0, 0);
        box(h, "beak", 2, -2f, -2f, -10f, 4f, 3.2f, 6f, 0, 0, 0, .08f, 0, 0);
        box(h, "beak_hook", 2, -1f, -.5f, -1f, 2f, 3.5f, 2f, 0, 0, -9f, .22f, 0, 0);
        box(h, "jaw", 2, -1.7f, 0f, -6f, 3.4f, 1.4f, 6.8f, 0, 1f, -3f, .08f, 0, 0);
        var eyes = bone(h, "eyes", 0, 0, 0, 0, 0, 0);
        // s is -1 or 1, so each socket, eye and brow is mirrored across the head's centre line;
        // the eyes hang under the separate "eyes" bone so they can be scaled, hidden and
        // glow-rendered on their own.
        for (int s : new int[]{-1, 1}) {
            box(h, "socket" + s, 3, -.35f, -1.2f, -1.8f, .7f, 2.4f, 3.6f, s * 3.9f, -2f, -3f, 0, 0, 0);
            box(eyes, "eye" + s, 2, -.18f, -.55f, -1f, .36f, 1.1f, 2f, s * 4.3f, -2.2f, -3.3f, 0, 0, 0);
            box(h, "brow" + s, 2, -.6f, -.5f, -2.6f, 1.2f, 1, 5.2f, s * 3.8f, -3.3f, -2.7f, 0, s * .1f, s * -.12f);
        }
        for (int i = -1; i <= 1; i++) {
            var crest = box(h, "crest" + i, 0, -.9f, -7f, -.6f, 1.8f, 8f, 1.2f, i * 2, -4f, 1f, -.4f, 0, i * .15f);
            box(crest, "tip", 2, -.65f, -3.5f, -.5f, 1.3f, 4f, 1f, 0, -6.5f, 0, -.2f, 0, 0);
        }
        for (int i = 0; i < 2; i++) {
            int s = i == 0 ? -1 : 1;
            // The box starts at -11 on the left and 0 on the right, so it always grows outward
            // from the shoulder pivot; the elbow pivot at s * 11 then sits at the wing's outer
            // edge.
            var wing = box(b, "wing" + i, 0, s < 0 ? -11f : 0f, -2f, -3.5f, 11f, 4f, 10f, s * 4.7f, -5.5f, -4f, .08f,
                    s * -.1f, s * .23f);
            var elbow = box(wing, "elbow", 0, s < 0 ? -13f : 0f, -1.5f, -3f, 13f, 3f, 8f, s * 11f, 0, 1f, 0, s * -.13f,
                    s * .25f);
            var wrist = bone(elbow, "wrist", s * 12f, 0, 1f, 0, 0, s * .2f);
            for (int j = 0; j < 7; j++) {
                // Primaries shorten toward the back, with j = 0 giving 15 and j = 6 giving 9.9;
                // each tip is placed at len - 1 so it overlaps the feather's end.
                float len = 15f - j * .85f;
                var f = box(wrist, "primary" + j, j % 3 == 0 ? 1 : 0, -1.4f, -.7f, 0, 2.8f, 1.4f, len, s * j * 2.2f, 0,
                        j * .7f, 0, s * (.08f + j * .07f), s * .025f * j);
                box(f, "tip", 2, -1f, -.6f, 0, 2f, 1.2f, 4.5f, 0, 0, len - 1f, 0, 0, 0);
                box(f, "shaft", 3, -.18f, -.78f, .5f, .36f, .25f, len - 1f, 0, 0, 0, 0, 0, 0);
            }
            for (int j = 0; j < 6; j++)
                box(elbow, "secondary" + j, 1, -1.3f, -.9f, 0, 2.6f, 1.8f, 10f, s * j * 2f, 0, 3f, 0, s * .13f, 0);
            var leg = box(b, "leg" + i, 0, -2f, -1f, -2f, 4f, 9f, 4f, s * 3.8f, 4f, 4f, -.25f, 0, 0);
            var knee = box(leg, "knee", 2, -1f, -.5f, -1f, 2f, 12f, 2f, 0, 7f, 0, .25f, 0, 0);
            for (int j = -1; j <= 1; j++)
                box(knee, "toe" + j, 2, -.65f, -.6f, -6f, 1.3f, 1.2f, 7f, j * 1.4f, 11f, 0, .06f, j * .19f, 0);
            box(knee, "back_talon", 2, -.55f, -.5f, 0, 1.1f, 1f, 4f, 0, 10.8f, 0, -.08f, 0, 0);
        }
        for (int i = 0; i < 5; i++) {
            // The middle feather is the longest: i = 2 gives 24, i = 1 and 3 give 21, and i = 0
            // and 4 give 18.
            float len = 24 - Math.abs(i - 2) * 3;
            var tail = box(b, "tail" + i, i % 2, -1.8f, -.8f, 0, 3.6f, 1.6f, len, (i - 2) * 1.3f, -2f, 13f, -.12f,
                    (i - 2) * .18f, 0);
            box(tail, "tip", 2, -1.2f, -.65f, 0, 2.4f, 1.3f, 6f, 0, 0, len - 1f, -.14f, 0, 0);
            box(tail, "shaft", 3, -.22f, -.88f, 0, .44f, .3f, len, 0, 0, 0, 0, 0, 0);
        }
        return LayerDefinition.create(m, 256, 256);
    }

    /** Idle motion plus Phoenix-specific attack, stagger and death poses. */
    @Override
    public void animatePose(float age, float swing, float amount, float yaw, float pitch, GuardianAttack a, float t,
                            boolean awake, float death) {
        // Every adjustment below is relative (+=), so it builds on the pose reset() leaves, and
        // calling it first keeps one frame's offsets from carrying into the next.
        reset();
        float step = Mth.clamp(amount, 0, 1);
        // Taking abs of the sine gives two bobs per stride, and step (walk amount clamped to 0..1)
        // scales walking motion to zero when standing.
        body.y += Mth.sin(age * .085f) * .38f + Math.abs(Mth.sin(swing * .7f)) * step * .8f;
        body.xRot += Mth.sin(age * .085f) * .018f + step * .06f;
        neck.xRot += Mth.sin(age * .065f) * .035f - Mth.sin(swing * .7f) * step * .08f;
        // Yaw is clamped in degrees before conversion, so a yaw of 50 turns the head only 30
        // degrees, about 0.52 radians.
        head.yRot = Mth.clamp(yaw, -30, 30) * Mth.DEG_TO_RAD;
        head.xRot += pitch * .008f + Mth.sin(swing * .7f) * step * .06f;
        // A blink: for the first 3 of every 113 ticks the eyes squash to 8% of their height.
        eyes.yScale = age % 113 < 3 ? .08f : 1;
        for (int i = 0; i < 2; i++) {
            int s = i == 0 ? -1 : 1;
            float flutter = Mth.sin(age * .12f + i * .13f) * .055f;
            wings[i].zRot += s * flutter;
            elbows[i].zRot += s * Mth.sin(age * .12f - .45f) * .04f;
            // The i * PI phase puts the legs half a cycle apart, and the max(0, ...) on the knees
            // bends each knee only during its own half of the stride.
            legs[i].xRot += Mth.cos(swing * .7f + i * Mth.PI) * step * .65f;
            knees[i].xRot += Math.max(0, Mth.sin(swing * .7f + i * Mth.PI)) * step * .5f;
            float cast = switch (a) {
                case FLAME_FAN -> wave(t, 0, 28, 64);
                case CINDER_RAIN -> wave(t, 0, 38, 78);
                case WING_SWEEP -> wave(t, 0, 23, 50);
                case REBIRTH -> wave(t, 0, 50, 95);
                case SOARING_DASH -> wave(t, 0, 28, 60);
                // STAGGER and any attack not listed fall here, so the wings lift slightly in
                // proportion to walking.
                default -> step * .2f;
            };
            wings[i].zRot -= s * cast * .75f;
            elbows[i].zRot -= s * cast * .35f;
            wrists[i].zRot -= s * cast * .18f;
            // Extra wing beating for these two attacks is multiplied by cast, so it fades out
            // together with the raised-wing pose.
            if (a == GuardianAttack.CINDER_RAIN || a == GuardianAttack.REBIRTH)
                wings[i].zRot += s * Mth.sin(t * .32f) * cast * .18f;
            if (a == GuardianAttack.WING_SWEEP) {
                wings[i].yRot = s * wave(t, 20, 29, 45) * -.8f;
                // This sits inside the per-wing loop, so the body tilt is added once for each
                // wing, twice in total.
                body.xRot += wave(t, 20, 29, 45) * .04f;
            }
        }
        for (int i = 0; i < 5; i++) {
            tails[i].xRot += Mth.sin(age * .1f - i * .3f) * .07f;
            tails[i].yRot += Mth.sin(age * .07f - i * .4f) * .035f;
        }
        // Neck down, head back and beak open all follow one curve, so the three move together
        // during the flame breath.
        if (a == GuardianAttack.FLAME_FAN) {
            float p = wave(t, 10, 30, 64);
            neck.xRot += p * .35f;
            head.xRot -= p * .25f;
            jaw.xRot += p * .55f;
        }
        if (a == GuardianAttack.REBIRTH) {
            // Model y grows downward, so subtracting lifts the body by up to five times the curve
            // value.
            body.y -= wave(t, 0, 45, 95) * 5;
            head.xRot -= wave(t, 5, 50, 95) * .3f;
        }
        if (a == GuardianAttack.SOARING_DASH) {
            float launch = wave(t, 0, 19, 28);
            float fly = wave(t, 22, 34, 57);
            // The launch curve first drops the body slightly, then the later fly curve raises it
            // and tilts it forward, with legs and tail tucked back.
            body.y += launch * 2 - fly * 6;
            body.xRot += fly * .28f;
            neck.xRot -= fly * .22f;
            for (int i = 0; i < 2; i++) {
                int s = i == 0 ? -1 : 1;
                wings[i].zRot += s * Mth.sin((t - 23) * .4f) * wave(t, 20, 29, 45) * .32f;
                elbows[i].zRot += s * Mth.sin((t - 26) * .4f) * fly * .12f;
                legs[i].xRot += fly * .7f;
                knees[i].xRot += fly * .5f;
            }
            for (int i = 0; i < 5; i++) tails[i].xRot -= fly * .2f;
        }
        if (a == GuardianAttack.STAGGER) {
            // p falls from 1 to 0 over 36 ticks, so at t = 18 the drop and head shake are at half
            // strength, and from t = 36 they are gone.
            float p = 1 - Mth.clamp(t / 36f, 0, 1);
            body.y += p * 3;
            head.zRot += Mth.sin(t * .5f) * p * .16f;
        }
        if (death > 0) {
            // The sink caps at 18 once death reaches 30, and the roll caps at 0.7 once death
            // reaches 28, so the body comes to rest on its side.
            body.y += Math.min(18, death * .6f);
            body.zRot += Math.min(.7f, death * .025f);
            eyes.visible = false;
        }
    }

    /** Renders only the eye geometry. */
    @Override
    public void renderEyes(PoseStack p, VertexConsumer v, int light, int overlay) {
        // The names give the path from the root down to the eyes bone and must match the hierarchy
        // built in createBodyLayer.
        glowPath(p, v, light, overlay, "body", "neck", "head", "eyes");
    }
}
