/*
 * Builds and animates a serpentine water dragon guardian model. createBodyLayer defines the part
 * tree on a 256 by 256 texture, and the constructor then fetches the parts it animates by those
 * same names. animatePose drives the swim motion from one shared phase, flow, which advances with
 * age and swing. Each body segment and tail link lags behind the one before, so a wave travels
 * along the body. Offsets for the current attack and a death slump are layered on top, and
 * renderEyes walks the same named chain down to the eyes part.
 */
package com.altarel.eternalcultivation.client.guardian;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.altarel.eternalcultivation.entity.GuardianAttack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class WaterDragonModel extends GuardianModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "tidal_azure_dragon"), "main");
    private final ModelPart body;
    private final ModelPart waist;
    private final ModelPart torso;
    private final ModelPart neck;
    private final ModelPart upperNeck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart eyes;
    /**
     * These array sizes must agree with createBodyLayer. The constructor loops to each array's
     * length and looks up tail0..tail7 and fin0..fin5, which that method creates with hard-coded
     * loops of 8 and 6, so a larger array would ask for a part that does not exist.
     */
    private final ModelPart[] tail = new ModelPart[8];
    private final ModelPart[] arms = new ModelPart[2];
    private final ModelPart[] forearms = new ModelPart[2];
    private final ModelPart[] fins = new ModelPart[6];

    public WaterDragonModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        waist = body.getChild("lower_spine");
        torso = waist.getChild("torso");
        neck = torso.getChild("neck");
        upperNeck = neck.getChild("upper_neck");
        head = upperNeck.getChild("head");
        jaw = head.getChild("jaw");
        eyes = head.getChild("eyes");
        ModelPart p = body;
        // Each tail link is looked up under the previous one, because createBodyLayer nests tail i
        // inside tail i-1; the chain starts at body.
        for (int i = 0; i < tail.length; i++) { tail[i] = p.getChild("tail" + i); p = tail[i]; }
        // Index 0 is the side -1 arm and index 1 the side +1 arm, matching createBodyLayer and the
        // side sign used in animatePose.
        for (int i = 0; i < 2; i++) {
            arms[i] = torso.getChild("arm" + i);
            forearms[i] = arms[i].getChild("forearm");
        }
        for (int i = 0; i < fins.length; i++) fins[i] = torso.getChild("fin" + i);
    }

    @Override public float worldScale() { return 1.9F; }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition b = bone(m.getRoot(), "body", 0, 18, 0, 0, 0, 0);
        PartDefinition waist = box(b, "lower_spine", 0, -5.5F, -14, -5, 11, 18, 10, 0, 0, 1.0F, -0.22F, 0, 0);
        // Seven belly plates are stepped 2.4 apart along the waist: plate 0 sits at -12 and plate
        // 6 at 2.4.
        for (int i = 0; i < 7; i++) box(waist, "belly_plate" + i, 1, -4, -0.75F, -0.55F, 8, 1.5F, 1.1F,
            0, -12 + i * 2.4F, -5, 0, 0, 0);
        PartDefinition torso = bone(waist, "torso", 0, -12.15F, -0.67F, 0.38F, 0, 0);
        box(torso, "chest", 0, -5, -15, -4.5F, 10, 17, 9, 0, 0, 0, 0, 0, 0);
        for (int i = 0; i < 7; i++) box(torso, "breast_plate" + i, 1, -3.8F, -0.75F, -0.55F, 7.6F, 1.5F, 1.1F,
            0, -13 + i * 2.3F, -4.5F, 0, 0, 0);
        // Six dorsal fins sit directly on the torso, stepped 2.7 apart from -13 to 0.5, and each
        // carries its own tip child; the constructor fetches them as fin0..fin5.
        for (int i = 0; i < 6; i++) {
            PartDefinition fin = box(torso, "fin" + i, 2, -0.55F, -1.5F, 0, 1.1F, 3, 6, 0,
                -13 + i * 2.7F, 4.2F, -0.4F, 0, 0);
            box(fin, "tip", 1, -0.3F, -1, 0, 0.6F, 2, 3, 0, 0, 5, -0.2F, 0, 0);
        }
        PartDefinition neck = box(torso, "neck", 0, -4.2F, -7.5F, -4.2F, 8.4F, 9.5F, 8.4F, 0, -13, -0.5F, 0.32F, 0, 0);
        PartDefinition upper = box(neck, "upper_neck", 0, -3.8F, -7.5F, -3.8F, 7.6F, 9, 7.6F, 0, -6.8F, 0, -0.25F, 0, 0);
        // Each throat and mane index is added to both neck segments. The names repeat but live
        // under different parents, so they do not clash, and the lower neck gets the wider throat
        // plate, 6.6 against 6.0.
        for (int i = 0; i < 3; i++) {
            for (int part = 0; part < 2; part++) {
                PartDefinition segment = part == 0 ? neck : upper;
                float width = part == 0 ? 6.6F : 6.0F;
                box(segment, "throat" + i, 1, -width / 2, -0.75F, -0.5F, width, 1.5F, 1,
                    0, -6 + i * 2.3F, part == 0 ? -4.45F : -4.0F, 0, 0, 0);
                box(segment, "mane" + i, 2, -2.6F, -1.4F, 0, 5.2F, 2.8F, 7, 0,
                    -6.5F + i * 2.6F, 3.5F, -0.4F, 0, 0);
            }
        }
        PartDefinition h = box(upper, "head", 0, -4.2F, -5, -6, 8.4F, 8, 10, 0, -6.5F, -2, -0.17F, 0, 0);
        box(h, "muzzle", 0, -3.2F, -2.8F, -13, 6.4F, 3.5F, 8.2F, 0, 0, 0, -0.08F, 0, 0);
        box(h, "nose", 3, -3.25F, -2.6F, -13.3F, 6.5F, 1.3F, 1, 0, 0, 0, 0, 0, 0);
        PartDefinition jaw = box(h, "jaw", 1, -2.8F, 0, -9.4F, 5.6F, 1.7F, 10, 0, 1.5F, -3, 0.08F, 0, 0);
        PartDefinition eyes = bone(h, "eyes", 0, 0, 0, 0, 0, 0);
        // Each mirrored head feature is built twice, with side -1 and +1 flipping the x offset and
        // the sign of sideways rotations. The side value becomes part of the name, as in socket-1
        // and socket1.
        for (int side : new int[]{-1, 1}) {
            box(h, "socket" + side, 3, -0.3F, -1, -1.5F, 0.6F, 2, 3, side * 4.2F, -2.4F, -3, 0, 0, 0);
            // Irises hang under the eyes bone rather than the head, so they are the parts affected
            // by the blink scale, the death hide and renderEyes.
            box(eyes, "iris" + side, 2, -0.18F, -0.55F, -0.95F, 0.36F, 1.1F, 1.9F,
                side * 4.55F, -2.5F, -3.3F, 0, 0, 0);
            box(h, "brow" + side, 1, -0.8F, -0.55F, -2.5F, 1.6F, 1.1F, 5, side * 3.8F, -3.8F, -3, 0, side * 0.15F, side * -0.15F);
            for (int j = 0; j < 3; j++) box(jaw, "tooth" + side + "_" + j, 1, -0.3F, -1.7F, -0.35F, 0.6F, 2, 0.7F,
                side * 2.5F, 0, -7 + j * 2.8F, 0, 0, 0);
            box(h, "fang" + side, 1, -0.45F, 0, -0.45F, 0.9F, 3.1F, 0.9F, side * 2.6F, 0, -10, 0, 0, side * -0.1F);
            PartDefinition horn = bone(h, "horn" + side, side * 3, -4.7F, 1, -0.35F, 0, side * 0.25F);
            // horn is reassigned on each pass, so the four segments chain outward and shrink from
            // 1.7 at j=0 to 0.71 at j=3; the branch hangs off the second segment.
            for (int j = 0; j < 4; j++) {
                float size = 1.7F - j * 0.33F;
                horn = box(horn, "segment" + j, 1, -size / 2, -4, -size / 2, size, 4.8F, size,
                    0, j == 0 ? 0 : -3.7F, 0, -0.3F, 0, side * 0.08F);
                if (j == 1) box(horn, "branch", 2, -0.45F, -4, -0.45F, 0.9F, 4.8F, 0.9F,
                    0, -1, 0, 0.65F, 0, side * 0.55F);
            }
            PartDefinition whisker = box(h, "whisker" + side, 1, -0.22F, -0.22F, 0, 0.44F, 0.44F, 7,
                side * 2.9F, -0.4F, -10, 0.1F, side * 0.85F, 0);
            box(whisker, "flow", 2, -0.15F, -0.15F, 0, 0.3F, 0.3F, 6, 0, 0, 6, -0.4F, side * -0.5F, 0);
            PartDefinition cheek = box(h, "cheek_fin" + side, 2, -0.6F, -3, 0, 1.2F, 6, 8,
                side * 4, -0.5F, 1, -0.15F, side * 0.4F, side * 0.2F);
            box(cheek, "tip", 1, -0.3F, -1.8F, 0, 0.6F, 3.6F, 5, 0, 0, 6, -0.15F, side * 0.12F, 0);
        }

        for (int i = 0; i < 2; i++) {
            int side = i == 0 ? -1 : 1;
            PartDefinition arm = box(torso, "arm" + i, 0, -2, -1, -2, 4, 8, 4,
                side * 4.8F, -11, -1, -0.25F, 0, side * -0.5F);
            PartDefinition forearm = box(arm, "forearm", 0, -1.5F, -0.5F, -1.5F, 3, 8, 3,
                0, 6.5F, 0, -1.1F, 0, side * 0.15F);
            PartDefinition hand = box(forearm, "hand", 0, -2.3F, -0.5F, -2, 4.6F, 3, 4,
                0, 7, 0, 0.2F, 0, 0);
            for (int j = -1; j <= 1; j++) {
                box(hand, "claw" + j, 1, -0.55F, 0, -0.7F, 1.1F, 4, 1.4F,
                    j * 1.5F, 1, -1, 0.45F, 0, j * -0.12F);
            }
            box(arm, "fin", 2, -0.4F, -2, 0, 0.8F, 4, 5, side * 2, 3, 1, -0.3F, 0, side * 0.3F);
        }
        PartDefinition parent = b;
        // parent is reassigned on each pass, so every tail link nests in the previous one. Size
        // falls by 0.8 per link, from 9 at tail0 to 3.4 at tail7, and the crest and belly scale
        // with it. After the loop parent is tail7, which receives the two flukes.
        for (int i = 0; i < 8; i++) {
            float size = 9 - i * 0.8F;
            parent = box(parent, "tail" + i, 0, -size / 2, -size / 2, 0, size, size, 8,
                0, i == 0 ? 1.5F : 0.4F, i == 0 ? 3 : 7.1F, 0, i == 0 ? -0.95F : 0.65F, 0);
            box(parent, "crest", 2, -0.35F, -3, 0, 0.7F, 3.8F, 5, 0, -size / 2, 1, -0.25F, 0, 0);
            box(parent, "belly", 1, -size * 0.33F, -0.4F, 0, size * 0.66F, 0.8F, 7,
                0, size * 0.5F, 0, 0, 0, 0);
        }
        for (int side : new int[]{-1, 1})
            box(parent, "tail_fluke" + side, 2, -0.55F, -2, 0, 1.1F, 4, 9,
                side * 0.7F, -0.7F, 6, 0.2F, side * 0.65F, side * 0.35F);
        return LayerDefinition.create(m, 256, 256);
    }

    @Override
    public void animatePose(float age, float swing, float amount, float yaw, float pitch,
            GuardianAttack a, float t, boolean awake, float death) {
        // This runs first because most lines below add to rotations rather than assign them, so
        // each pose's offsets build on whatever reset() leaves.
        reset();
        // flex runs from 0.45 when idle to 1.0 at full move, so the body keeps undulating even
        // when standing still.
        float move = Mth.clamp(amount, 0, 1);
        float flow = age * 0.12F + swing * 0.45F;
        float flex = 0.45F + move * 0.55F;
        // The segments from waist to upper neck use the same flow with growing phase lags of 0,
        // 0.65, 1.3 and 1.9 and an alternating zRot sign, so the sideways wave travels forward and
        // zig-zags; xRot uses the slower 0.65 rate.
        waist.zRot += Mth.sin(flow) * flex * 0.09F;
        waist.xRot += Mth.sin(flow * 0.65F) * flex * 0.055F;
        torso.zRot -= Mth.sin(flow - 0.65F) * flex * 0.15F;
        torso.xRot += Mth.sin(flow * 0.65F - 0.8F) * flex * 0.08F;
        neck.zRot += Mth.sin(flow - 1.3F) * flex * 0.14F;
        neck.xRot += Mth.sin(flow * 0.65F - 1.5F) * flex * 0.09F;
        upperNeck.zRot -= Mth.sin(flow - 1.9F) * flex * 0.12F;
        upperNeck.xRot -= Mth.sin(flow * 0.65F - 2.1F) * flex * 0.09F;
        neck.yRot += Mth.sin(age * 0.055F) * 0.07F - Mth.sin(flow - 0.5F) * move * 0.1F;
        // head.yRot is assigned rather than added, so head yaw overrides anything set earlier. Yaw
        // is clamped to ±30 and then scaled, giving at most ±0.36.
        head.yRot = Mth.clamp(yaw, -30, 30) * 0.012F;
        head.xRot += pitch * 0.009F;
        // Blink: for 3 of every 137 age units the eyes are squashed to 0.08 height.
        eyes.yScale = age % 137 < 3 ? 0.08F : 1;

        for (int i = 0; i < tail.length; i++) {
            // A lag of 0.65 per link carries the wave toward the tip, and the amplitude grows from
            // 0.05 when idle to 0.16 at full move.
            tail[i].yRot += Mth.sin(flow - i * 0.65F) * (0.05F + move * 0.11F);
        }
        for (int i = 0; i < fins.length; i++) fins[i].yRot += Mth.sin(age * 0.14F - i * 0.45F) * 0.09F;
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? -1 : 1;
            arms[i].zRot += side * Mth.sin(age * 0.07F + i * 0.8F) * 0.035F;
            forearms[i].xRot += Mth.sin(flow - 0.7F + i) * move * 0.08F;
        }
        // These branches compare against distinct attack values, so at most one runs, and t is
        // that attack's timeline passed to wave.
        if (a == GuardianAttack.TIDAL_BREATH) {
            float w = wave(t, 0, 30, 74);
            torso.xRot += w * 0.1F; neck.xRot += w * 0.32F; head.xRot -= w * 0.28F; jaw.xRot += w * 0.55F;
            for (ModelPart arm : arms) arm.xRot -= w * 0.25F;
        }
        if (a == GuardianAttack.ABYSSAL_GEYSERS) {
            float w = wave(t, 0, 40, 98);
            neck.xRot -= w * 0.2F; upperNeck.xRot += w * 0.15F; torso.yRot += Mth.sin(t * 0.1F) * w * 0.16F;
            jaw.xRot += w * 0.35F;
            for (int i = 0; i < 2; i++) { arms[i].zRot += (i == 0 ? 1 : -1) * w * 0.4F; forearms[i].xRot -= w * 0.25F; }
            // The loop starts at 1, so the root tail link keeps only its swim motion.
            for (int i = 1; i < tail.length; i++) tail[i].yRot += w * 0.035F;
        }
        if (a == GuardianAttack.TIDAL_LANCES) {
            float summon = wave(t, 0, 28, 93);
            jaw.xRot += summon * 0.42F;
            // Three shots each get a window shifted by 20: shot 0 uses 29, 36 and 47, and shot 2
            // uses 69, 76 and 87. shot % 2 alternates the arms 0, 1, 0.
            for (int shot = 0; shot < 3; shot++) {
                float recoil = wave(t, 29 + shot * 20, 36 + shot * 20, 47 + shot * 20);
                torso.xRot -= recoil * 0.075F;
                neck.xRot += recoil * 0.13F;
                upperNeck.xRot -= recoil * 0.1F;
                arms[shot % 2].xRot -= recoil * 0.8F;
                forearms[shot % 2].xRot += recoil * 0.45F;
            }
            for (int i = 0; i < 2; i++) arms[i].zRot += (i == 0 ? 1 : -1) * summon * 0.24F;
        }
        if (a == GuardianAttack.STAGGER) {
            // The stagger fades linearly from 1 at t=0 to 0 at t=36; at t=18 it is at half
            // strength.
            float w = 1 - Mth.clamp(t / 36, 0, 1);
            neck.xRot += w * 0.28F; head.zRot += Mth.sin(t * 0.4F) * w * 0.12F;
        }
        if (death > 0) {
            // Collapse is full at death 24; at death 12 the torso drops 3 and tilts by 0.25.
            float collapse = Mth.clamp(death / 24, 0, 1);
            torso.y += collapse * 6; torso.xRot += collapse * 0.5F; neck.xRot += collapse * 0.5F;
            eyes.visible = false;
        }
    }
    @Override public void renderEyes(PoseStack p, VertexConsumer v, int light, int overlay) {
        // This names the same parent chain the constructor walks from body down to eyes, so
        // renaming a part in createBodyLayer must be mirrored here.
        glowPath(p, v, light, overlay, "body", "lower_spine", "torso", "neck", "upper_neck", "head", "eyes");
    }
}
