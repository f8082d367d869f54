/*
 * Builds a horned, maned, four-legged model and animates it each frame from the entity's state.
 * createBodyLayer defines the named part tree once on a 256 by 256 texture, and the constructor
 * fetches the animated parts back by those same names, so the two must change together. setupAnim
 * turns the entity's tick, attack and death counters into plain floats for animatePose.
 * animatePose resets every part, then layers breathing, blinking, gait, tail and mane sway, an
 * attack clip and a death slump, and setupAnim then adds a lean into turns. renderEyes and
 * renderFlameInlays redraw two subtrees under the posed parent transforms, so they rely on a pose
 * already being applied for the frame.
 */
package com.altarel.eternalcultivation.client.qilin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.altarel.eternalcultivation.entity.JadeflameQilin;
import com.altarel.eternalcultivation.entity.QilinAttack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * HierarchicalModel draws everything hanging off root(), so the normal pass also draws the eye and
 * inlay subtrees that have their own render methods below.
 */
public final class QilinModel extends HierarchicalModel<JadeflameQilin> {

    public static final float WORLD_SCALE = 1.85F;

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "jadeflame_qilin"), "main");

    // Material indices select the texture quadrant box() samples from:
    // bit 0 picks the right half, bit 1 the bottom half.
    private static final int JADE = 0, RED = 1, GOLD = 2, MANE = 3;

    /**
     * Parts that animatePose writes to every frame, resolved once in the constructor and changed
     * in place.
     */
    private final ModelPart root, body, neck, head, jaw, eyes, chest, tailTuft;
    /**
     * The leg arrays share one index: 0 and 1 are the front legs and 2 and 3 the hind legs, with
     * even indices on the -x side and odd ones on +x, as createBodyLayer builds them.
     */
    private final ModelPart[] legs = new ModelPart[4];
    private final ModelPart[] knees = new ModelPart[4];
    private final ModelPart[] ankles = new ModelPart[4];
    /**
     * tail[0] hangs from the body and each later segment from the one before, so rotating one
     * segment also carries every segment toward the tip.
     */
    private final ModelPart[] tail = new ModelPart[5];
    /**
     * Index 0 is the -x side (named with suffix -1) and index 1 the +x side.
     */
    private final ModelPart[] ears = new ModelPart[2];
    private final ModelPart[] pupils = new ModelPart[2];
    /**
     * Holds seven neck locks followed by six cheek locks. The list index sets each lock's wave
     * phase, and every entry must have a "tip" child.
     */
    private final List<ModelPart> mane = new ArrayList<>();

    /**
     * Looks parts up by the names createBodyLayer gives them, so a renamed or missing part fails
     * here rather than during animation.
     */
    public QilinModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.eyes = this.head.getChild("eyes");
        this.chest = this.body.getChild("chest");
        for (int i = 0; i < 2; i++) {
            // Maps loop index 0 and 1 to the -1 and +1 suffixes used when the ears and pupils were
            // named.
            int side = i == 0 ? -1 : 1;
            this.ears[i] = this.head.getChild("ear" + side);
            this.pupils[i] = this.head.getChild("pupil" + side);
        }
        for (int i = 0; i < 4; i++) {
            this.legs[i] = this.body.getChild("leg" + i);
            this.knees[i] = this.legs[i].getChild("knee");
            this.ankles[i] = this.knees[i].getChild("ankle");
        }
        // Walks one level deeper per segment, because "tail1" is a child of "tail0" and not of the
        // body.
        ModelPart parent = this.body;
        for (int i = 0; i < this.tail.length; i++) {
            this.tail[i] = parent.getChild("tail" + i);
            parent = this.tail[i];
        }
        this.tailTuft = this.tail[4].getChild("flame_tuft");
        for (int i = 0; i < 7; i++) {
            this.mane.add(this.neck.getChild("mane" + i));
        }
        for (int i = 0; i < 6; i++) {
            this.mane.add(this.head.getChild("cheek_mane" + i));
        }
    }

    // Offsets the UVs into the material's quadrant and scales the box UVs
    // down for large boxes so their unwrapped faces stay inside it.
    private static CubeListBuilder box(int material, float x, float y, float z, float sx, float sy, float sz) {
        // For the ribcage, 2*(11.4+19) = 60.8 beats 11.5+19 = 30.5, so uvScale = 60.8/112 ≈ 0.543.
        // Small boxes such as a nostril hit the 0.16 floor instead.
        float uvScale = Math.max(0.16F, Math.max(2.0F * (sx + sz), sy + sz) / 112.0F);
        // The quadrant corner plus a 4-pixel margin is multiplied by the same factor that addBox
        // receives as its texture scale. For the ribcage's JADE box both offsets are
        // round(4*0.543) = 2, while a RED box of that size would get U = round(132*0.543) = 72.
        int baseU = Math.round((((material & 1) * 128) + 4) * uvScale);
        int baseV = Math.round((((material >> 1) * 128) + 4) * uvScale);
        return CubeListBuilder.create().texOffs(baseU, baseV)
                .addBox(x, y, z, sx, sy, sz, CubeDeformation.NONE, uvScale, uvScale);
    }

    /**
     * Adds one box as a named child. The size triples give the box corner and extent relative to
     * the pivot, then the pivot offset, then the rotation in radians. Reusing a name under the
     * same parent replaces the earlier child.
     */
    private static PartDefinition part(PartDefinition parent, String name, int material, float x, float y, float z,
            float sx, float sy, float sz, float px, float py, float pz, float xr, float yr, float zr) {
        return parent.addOrReplaceChild(name, box(material, x, y, z, sx, sy, sz), PartPose.offsetAndRotation(px, py, pz, xr, yr, zr));
    }

    /**
     * Builds an empty part that only adds a pivot and a rotation, so its children can be posed,
     * hidden or rendered as one unit.
     */
    private static PartDefinition bone(PartDefinition parent, String name, float x, float y, float z, float xr, float yr, float zr) {
        return parent.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.offsetAndRotation(x, y, z, xr, yr, zr));
    }

    /**
     * Positions are in model pixels with y growing downward, so negative y places a box above its
     * pivot. Only parts fetched in the constructor are animated directly; the rest just follow
     * their parents.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body is the parent of every other part, so moving or rotating it in animatePose
        // carries the whole creature.
        PartDefinition body = bone(root, "body", 0, 3, 3, 0, 0, 0);
        // BODY: jade barrel, chest and haunch, a red belly and gold belly bands.
        part(body, "ribcage", JADE, -5.7F, -7.0F, -10.0F, 11.4F, 11.5F, 19.0F, 0, 0, 0, 0, 0, 0);
        part(body, "withers", JADE, -5.2F, -8.0F, -7.0F, 10.4F, 5.0F, 16.0F, 0, 0, 0, 0, 0, 0);
        part(body, "chest", JADE, -6.2F, -7.7F, -5.3F, 12.4F, 13.2F, 10.6F, 0, -0.3F, -8, -0.12F, 0, 0);
        part(body, "haunch", JADE, -5.5F, -7.0F, -5.2F, 11.0F, 12.2F, 10.4F, 0, 0, 10.0F, 0.12F, 0, 0);
        part(body, "belly", RED, -3.7F, 2.4F, -8.5F, 7.4F, 2.7F, 18.0F, 0, 0, 0, 0, 0, 0);
        // Bands are spaced 2.1 apart from z -7, so band 7 sits at z 7.7, inside the belly's z
        // range of -8.5 to 9.5.
        for (int i = 0; i < 8; i++) {
            part(body, "belly_band" + i, GOLD, -3.8F, 0, -0.18F, 7.6F, 0.5F, 0.36F, 0,
                    4.95F, -7 + i * 2.1F, 0, 0, 0);
        }
        // NECK: a tall jade column with a red throat and seven hanging manes.
        PartDefinition neck = part(body, "neck", JADE, -4.2F, -13.7F, -4.0F, 8.4F, 15.0F, 8.4F, 0, -5.0F, -9.0F, 0.25F, 0, 0);
        part(neck, "throat", RED, -3.1F, -12.0F, -4.5F, 6.2F, 13.0F, 1.4F, 0, 0, 0, 0, 0, 0);
        // Gold plates banding the throat.
        for (int i = 0; i < 6; i++) {
            part(neck, "throat_plate" + i, GOLD, -3.2F, -0.2F, -0.35F, 6.4F, 0.5F, 0.7F, 0,
                    -11.0F + i * 2.1F, -4.75F, 0, 0, 0);
        }
        for (int i = 0; i < 7; i++) {
            // Even locks yaw +0.18 and odd ones -0.18, so neighbours splay apart. The tilt grows
            // by 0.045 per lock, from -0.35 to -0.62 for lock 6.
            float side = (i % 2 == 0) ? 1F : -1F;
            PartDefinition lock = part(neck, "mane" + i, MANE, -3.8F, -1.5F, 0, 7.6F, 3.0F, 7.0F, 0,
                    -13.0F + i * 2.05F, 3.2F, -0.35F - i * 0.045F, side * 0.18F, 0);
            part(lock, "tip", MANE, -2.7F, -1.1F, 0, 5.4F, 2.2F, 4.6F, 0, -0.3F, 5.4F, -0.22F, 0, 0);
            part(lock, "ridge", GOLD, -0.3F, -0.18F, 0, 0.6F, 0.36F, 4.0F, 0, -1.6F, 1.0F, -0.05F, 0, 0);
        }
        // HEAD: skull, forehead, muzzle with a gold nose band, and the jaw.
        PartDefinition head = part(neck, "head", RED, -4.1F, -5.0F, -5.8F, 8.2F, 7.0F, 9.0F, 0, -13.0F, -1.0F, -0.20F, 0, 0);
        part(head, "forehead", RED, -3.4F, -5.5F, -6.5F, 6.8F, 3.0F, 5.0F, 0, 0, 0, -0.12F, 0, 0);
        part(head, "upper_muzzle", RED, -3.1F, -2.8F, -11.0F, 6.2F, 3.3F, 7.0F, 0, 0, 0, -0.10F, 0, 0);
        part(head, "nose", GOLD, -3.15F, -3.1F, -11.4F, 6.3F, 1.4F, 1.0F, 0, 0, 0, 0, 0, 0);
        // Jaw carries a gold lip, a mane-ink beard and a gold beard tip.
        PartDefinition jaw = part(head, "jaw", RED, -2.9F, 0, -8.3F, 5.8F, 1.8F, 8.5F, 0, 1.1F, -1.5F, 0.13F, 0, 0);
        part(jaw, "lip", GOLD, -2.95F, -0.05F, -8.5F, 5.9F, 0.5F, 1.0F, 0, 0, 0, 0, 0, 0);
        part(jaw, "beard", MANE, -1.6F, -0.5F, 0, 3.2F, 1.3F, 6.0F, 0, 1.3F, -1.0F, -0.65F, 0, 0);
        part(jaw, "beard_tip", GOLD, -0.6F, -0.6F, 0, 1.2F, 1.2F, 3.5F, 0, 4.6F, 3.2F, -0.80F, 0, 0);
        for (int side : new int[]{-1, 1}) {
            part(head, "nostril" + side, MANE, -0.45F, -0.3F, -0.2F, 0.9F, 0.6F, 0.4F, side * 1.75F, -2.05F, -11.45F, 0, 0, -0.2F * side);
            part(head, "cheek" + side, RED, -1.2F, -1.8F, -2.1F, 2.4F, 3.6F, 4.2F, side * 4.0F, -0.5F, -2.4F, 0.2F, 0.15F * side, 0.2F * side);
            part(head, "brow" + side, GOLD, -1.2F, -0.5F, -2.5F, 2.4F, 1.0F, 5.0F, side * 3.5F, -3.4F, -4.0F, 0, -0.15F * side, -0.22F * side);
            // Dark eye socket behind the iris.
            part(head, "socket" + side, MANE, -0.25F, -0.9F, -1.5F, 0.5F, 1.8F, 3.0F, side * 4.14F, -2.1F, -4.0F, 0, 0, 0);
            part(head, "fang" + side, GOLD, -0.48F, 0, -0.48F, 0.96F, 2.9F, 0.96F, side * 2.3F, 0.15F, -9.0F, 0, 0, -0.14F * side);
            // Lower teeth on the jaw.
            part(jaw, "tooth" + side, GOLD, -0.35F, -1.7F, -0.4F, 0.7F, 1.7F, 0.8F, side * 2.15F, 0.0F, -5.5F, 0, 0, 0.12F * side);
            PartDefinition ear = part(head, "ear" + side, RED, -1.2F, -3.0F, -0.5F, 2.4F, 4.0F, 1.0F, side * 4.3F, -3.0F, 1.5F, -0.5F, 0.3F * side, 0.55F * side);
            part(ear, "rim", GOLD, -0.9F, -3.6F, -0.65F, 1.8F, 1.2F, 1.3F, 0, 0, 0, 0, 0, 0);
            // HORNS: a chain of tapering sections, each a child of the previous
            // one, with a forked branch on the second and third sections.
            PartDefinition horn = bone(head, "horn" + side, side * 2.8F, -5.0F, 0.1F, -0.35F, 0, 0.20F * side);
            // horn is reassigned to each new section, so the next section is created as a child of
            // the previous one.
            for (int i = 0; i < 5; i++) {
                // Widths run 2.1, 1.74, 1.38, 1.02 and 0.66. Each later section pivots 2.7 up its
                // parent while its box spans -3.0 to 0.8, so neighbouring sections overlap by 1.1
                // pixels. The roll flips sign from section 2, bending the tip back.
                float width = 2.1F - i * 0.36F;
                horn = part(horn, "section" + i, GOLD, -width / 2.0F, -3.0F, -width / 2.0F, width, 3.8F, width,
                        0, i == 0 ? 0 : -2.7F, 0, i < 2 ? -0.20F : -0.32F, 0.1F * side, i < 2 ? 0.13F * side : -0.16F * side);
                // Both branches are named "branch" without clashing because each hangs from a
                // different section.
                if (i == 1 || i == 2) {
                    PartDefinition branch = part(horn, "branch", GOLD, -0.55F, -3.3F, -0.55F, 1.1F, 4.0F, 1.1F,
                            0, -1.0F, 0, 0.55F, 0, 0.70F * side);
                    part(branch, "tip", GOLD, -0.25F, -2.7F, -0.25F, 0.5F, 3.2F, 0.5F, 0, -2.6F, 0, 0.25F, 0, -0.25F * side);
                }
            }
            // A two-segment whisker sweeping out of the snout.
            PartDefinition whisker = part(head, "whisker" + side, GOLD, -0.22F, -0.22F, 0, 0.44F, 0.44F, 4.2F, side * 3.0F, -0.2F, -8.0F, -0.20F, 0.9F * side, 0);
            part(whisker, "curl", GOLD, -0.18F, -0.18F, 0, 0.36F, 0.36F, 3.6F, 0, 0, 3.7F, -0.6F, -0.45F * side, 0);
        }
        // EYES: irises sit under their own bone so they can blink and be
        // rendered separately; pupils hang from the head.
        PartDefinition eyes = bone(head, "eyes", 0, 0, 0, 0, 0, 0);
        // The eyes bone has no box and sits at the head origin, so scaling it squashes the irises
        // toward y 0; animatePose offsets the bone to make up for this.
        for (int side : new int[]{-1, 1}) {
            part(eyes, "iris" + side, GOLD, -0.14F, -0.55F, -0.9F, 0.28F, 1.1F, 1.8F, side * 4.44F, -2.1F, -4.25F, 0, 0, -0.12F * side);
            // Pupils are children of the head, not of eyes, so renderEyes does not draw them and
            // hiding eyes does not hide them.
            part(head, "pupil" + side, MANE, -0.10F, -0.52F, -0.16F, 0.20F, 1.04F, 0.32F, side * 4.64F, -2.1F, -4.7F, 0, 0, 0);
        }
        for (int i = 0; i < 6; i++) {
            // Locks 0 to 2 go on the -x side and 3 to 5 on +x. Row i % 3 stacks them 2.2 apart
            // down the cheek, each row tilted 0.12 further.
            int side = i < 3 ? -1 : 1;
            int row = i % 3;
            PartDefinition lock = part(head, "cheek_mane" + i, MANE, -1.2F, -1.0F, 0, 2.4F, 2.0F, 7.0F,
                    side * 3.8F, -3.0F + row * 2.2F, 0.8F, -0.25F - row * 0.12F, side * 0.32F, side * 0.12F);
            part(lock, "tip", MANE, -0.65F, -0.7F, 0, 1.3F, 1.4F, 4.0F, 0, -0.4F, 5.5F, -0.30F, side * 0.12F, 0);
        }

        for (int i = 0; i < 4; i++) {
            boolean front = i < 2;
            // The side alternates with the index, so legs 0 and 2 sit on -x and legs 1 and 3 on
            // +x.
            int side = (i % 2 == 0) ? -1 : 1;
            // LEGS: upper leg, knee with a joint cap, and an ankle bone.
            PartDefinition leg = part(body, "leg" + i, JADE, -2.0F, -2.0F, -2.3F, 4.0F, 11.0F, 4.6F,
                    side * 5.1F, 1.0F, front ? -8 : 10, front ? -0.06F : -0.26F, 0, side * 0.05F);
            // Hind legs pivot at z 10 with a -0.26 pitch and their knees at +0.32, so at rest they
            // are bent while the front legs are nearly straight.
            PartDefinition knee = part(leg, "knee", RED, -1.2F, -0.6F, -1.3F, 2.4F, 9.1F, 2.6F,
                    0, 8.3F, 0, front ? 0.06F : 0.32F, 0, 0);
            part(knee, "joint", JADE, -1.65F, -1.5F, -1.6F, 3.3F, 3.0F, 3.2F, 0, 0, 0, 0, 0, 0);
            // The ankle is an empty pivot at the knee's lower end, so both hoof halves turn
            // together when animatePose flexes it.
            PartDefinition ankle = bone(knee, "ankle", 0, 8.3F, 0, front ? 0 : -0.06F, 0, 0);
            // CLOVEN HOOVES: two gold halves per foot.
            for (int hoof : new int[]{-1, 1}) {
                part(ankle, "hoof" + hoof, GOLD, -0.77F, 0, -2.55F, 1.54F, 3.35F, 4.20F, hoof * 0.87F, 0, 0, 0, 0, 0);
            }
            // A gold flame spur on each leg.
            PartDefinition spur = part(leg, "flame_spur", GOLD, -0.6F, -3.0F, -0.5F, 1.2F, 4.0F, 1.0F,
                    side * 1.7F, 6.0F, 2.0F, -0.65F, 0, side * 0.20F);
            part(spur, "tip", GOLD, -0.28F, -2.6F, -0.3F, 0.56F, 3.0F, 0.6F, 0, -2.3F, 0, 0.3F, 0, -0.25F * side);
        }

        // Flame inlays on the shoulders and hips.
        for (int side : new int[]{-1, 1}) {
            // Hip inlays use scale 0.8, which shortens their tongues and curls compared with the
            // shoulder ones.
            flameInlay(body, "shoulder_flame" + side, side * 6.35F, -2.0F, -8.0F, side, 1.0F);
            flameInlay(body, "hip_flame" + side, side * 5.65F, -1.6F, 10.0F, side, 0.8F);
        }

        // TAIL: five tapering segments, each a child of the previous one,
        // finished by a flame tuft of three tongues.
        PartDefinition tail = body;
        // tail starts as the body and is reassigned to each new segment, building the chain the
        // constructor walks.
        for (int i = 0; i < 5; i++) {
            // Widths taper from 2.4 to 1.12. Each later segment pivots 5.1 along the previous
            // 5.9-long box and is pitched 0.5, so the droop accumulates toward the tip.
            float width = 2.4F - i * 0.32F;
            tail = part(tail, "tail" + i, JADE, -width / 2, -width / 2, -0.4F, width, width, 5.9F,
                    0, i == 0 ? -4 : 0, i == 0 ? 14 : 5.1F, i == 0 ? -0.15F : 0.50F, 0, 0);
        }
        PartDefinition tuft = part(tail, "flame_tuft", RED, -2.0F, -1.5F, -1.0F, 4.0F, 3.0F, 5.5F, 0, 0, 4.8F, 0.25F, 0, 0);
        for (int i = 0; i < 3; i++) {
            // A gold middle tongue between two red ones, each with a gold tip.
            PartDefinition flame = part(tuft, "tongue" + i, i == 1 ? GOLD : RED, -0.6F, -0.6F, 0, 1.2F, 1.2F, 4.6F,
                    (i - 1) * 1.3F, 0, 3.8F, 0.25F * (i - 1), 0.23F * (i - 1), 0);
            part(flame, "tip", GOLD, -0.3F, -0.3F, 0, 0.6F, 0.6F, 2.8F, 0, 0, 3.4F, 0.45F, 0, 0);
        }
        // box() splits this 256 by 256 size into its 128-pixel quadrants.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Builds one inlay bone on the body with a sweep and three tongues set 2.7 apart along z.
     * Tongue pitches of +0.28, 0 and -0.28 fan them out, and scale stretches only the heights and
     * the curl pivot.
     */
    private static void flameInlay(PartDefinition body, String name, float x, float y, float z, int side, float scale) {
        PartDefinition flame = bone(body, name, x, y, z, 0, 0, 0);
        part(flame, "sweep", GOLD, -0.30F, -1.0F, -4.0F, 0.6F, 2.0F, 8.0F, 0, 0, 0, 0.35F, 0, 0);
        for (int i = 0; i < 3; i++) {
            PartDefinition tongue = part(flame, "tongue" + i, GOLD, -0.34F, -4.0F * scale, -0.8F,
                    0.68F, 4.8F * scale, 1.6F, 0, -0.5F, -2.7F + i * 2.7F, (i - 1) * -0.28F, 0, 0.1F * side);
            part(tongue, "curl", GOLD, -0.23F, -2.8F * scale, -0.4F, 0.46F, 3.2F * scale, 0.8F, 0, -3.7F * scale, 0, -0.55F, 0, 0);
        }
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(JadeflameQilin qilin, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // ageInTicks carries the frame's fraction past tickCount, giving the partial tick used to
        // interpolate attack and death time. It is added to the death time only once that counter
        // has started, so a living qilin always passes 0.
        float partialTick = ageInTicks - qilin.tickCount;
        animatePose(ageInTicks, limbSwing, limbSwingAmount, netHeadYaw, headPitch,
                qilin.getAttack(), qilin.getAttackTime(partialTick),
                qilin.deathTime + (qilin.deathTime > 0 ? partialTick : 0.0F));

        // Skipped while dying because animatePose then assigns body.zRot outright.
        if (qilin.deathTime == 0) {
            // The per-tick yaw change is wrapped so a turn across ±180 degrees stays small, then
            // clamped to 6 degrees. A 10-degree turn gives about 0.105 rad, rolling the body by
            // -0.073 and swinging the last tail segment by about 0.067.
            float turn = Mth.clamp(Mth.wrapDegrees(qilin.getYRot() - qilin.yRotO), -6.0F, 6.0F) * Mth.DEG_TO_RAD;
            this.body.zRot -= turn * 0.70F;
            this.neck.yRot -= turn * 0.50F;
            for (int i = 0; i < this.tail.length; i++) {
                this.tail[i].yRot += turn * (0.40F + i * 0.06F);
            }
        }
    }

    /** Poses the model from plain values, without needing an entity. */
    public void animatePose(float ageInTicks, float limbSwing, float limbSwingAmount, float netHeadYaw,
                            float headPitch, QilinAttack attack, float attackTime, float deathTime) {
        // Every later line adds to the current pose, so without this reset the offsets from
        // earlier frames would accumulate.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        float walk = Mth.clamp(limbSwingAmount, 0, 1);
        float gaitPhase = limbSwing * 0.68F;
        // During ticks 30 to 52 of a charge, attack time drives the gait at 0.82 rad per tick with
        // a near-full stride, whatever the actual limb swing.
        boolean dash = attack == QilinAttack.CHARGE && attackTime >= 30 && attackTime <= 52;
        if (dash) {
            gaitPhase = attackTime * 0.82F;
            walk = 0.95F;
        }
        // breath repeats about every 74 ticks (2π/0.085).
        float breath = Mth.sin(ageInTicks * 0.085F);
        // Idle fidgets run only when no attack is playing and fade as walking rises; at walk 0.4
        // they play at 60%.
        float idleWeight = attack == QilinAttack.IDLE ? 1.0F - walk : 0.0F;

        // Body bob, roll and pitch from the gait and breathing, then chest and head.
        this.body.y += breath * 0.17F + Math.abs(Mth.sin(gaitPhase)) * walk * 0.55F;
        // Model y grows downward, so the absolute sine on the line above dips the body twice per
        // stride cycle. The roll here follows the gait once per cycle, plus a slow idle sway.
        this.body.zRot += Mth.sin(gaitPhase) * walk * 0.025F
                + Mth.sin(ageInTicks * 0.033F) * 0.012F * idleWeight;
        this.body.xRot += Mth.sin(gaitPhase * 2.0F) * walk * 0.018F;
        this.chest.xScale = 1.0F + breath * 0.014F;
        this.chest.zScale = 1.0F + breath * 0.008F;

        this.neck.xRot += breath * 0.026F - Mth.sin(gaitPhase * 2.0F) * walk * 0.028F;
        this.head.yRot += Mth.clamp(netHeadYaw, -30, 30) * Mth.DEG_TO_RAD * 0.65F;
        this.head.xRot += Mth.clamp(headPitch, -20, 20) * Mth.DEG_TO_RAD * 0.50F;
        this.head.yRot += (Mth.sin(ageInTicks * 0.027F) * 0.035F
                + Mth.sin(ageInTicks * 0.073F) * 0.012F) * idleWeight;
        this.head.zRot += Mth.sin(ageInTicks * 0.043F) * 0.018F * idleWeight;
        // The jaw opens slightly with each breath.
        this.jaw.xRot += (breath + 1.0F) * 0.015F;

        // Soft lids: the eyes squash toward the socket while blinking, then
        // relax open instead of snapping.
        float blink = Math.max(0, 1.0F - Math.abs((ageInTicks % 137.0F) - 4.0F) / 3.0F);
        // blink is a triangle within each 137-tick cycle: 0 outside ticks 1 to 7 and 1 at tick 4.
        // After smoothing, the lid shrinks to 0.04 of its height at the peak.
        float lid = 1.0F - smooth(blink) * 0.96F;
        this.eyes.visible = true;
        this.eyes.yScale = lid;
        // The irises sit at y -2.1 inside the bone, so their height is eyes.y + lid*(-2.1) = -2.1
        // for any lid, which keeps them centred on the socket. Pupils pivot at -2.1 themselves, so
        // yScale alone is enough for them.
        this.eyes.y = -2.1F * (1.0F - lid);
        for (int i = 0; i < 2; i++) {
            // Visibility is restored each frame because the death branch below hides the eyes and
            // pupils.
            this.pupils[i].visible = true;
            this.pupils[i].yScale = lid;
            // A short ear flick once per 173-tick cycle, offset per ear.
            float phase = (ageInTicks + i * 53) % 173.0F;
            // The first factor is a half-sine envelope over 12 ticks and the second a full swing
            // inside it, so the ear flicks one way and back: phase 3 gives about 0.71 and phase 9
            // about -0.71. The 53-tick offset keeps the two ears from flicking together.
            float flicker = phase < 12.0F
                    ? Mth.sin(phase * Mth.PI / 12.0F) * Mth.sin(phase * Mth.PI / 6.0F) : 0.0F;
            this.ears[i].yRot += flicker * 0.23F + Mth.sin(ageInTicks * 0.07F + i * 2) * 0.035F;
            this.ears[i].zRot += flicker * (i == 0 ? -0.14F : 0.14F);
        }

        for (int i = 0; i < 4; i++) {
            // When walking, legs 0 and 3 move half a cycle apart from legs 1 and 2 (a diagonal
            // trot). When dashing, the legs are staggered at 0, 0.48, 2.15 and 2.63 rad so the
            // feet strike one after another.
            float offset = dash ? (i < 2 ? 0.0F : 2.15F) + (i % 2) * 0.48F
                    : (i == 0 || i == 3 ? 0.0F : Mth.PI);
            float phase = gaitPhase + offset;
            // Only the positive half of the sine counts as the lifted phase, so knees bend and
            // ankles flex only then. The next lines add a small ankle flex in the other half.
            float lift = Math.max(0, Mth.sin(phase));
            this.legs[i].xRot += Mth.cos(phase) * walk * (dash ? 0.85F : 0.64F);
            this.knees[i].xRot += lift * walk * (dash ? 1.12F : 0.88F);
            this.ankles[i].xRot -= lift * walk * 0.58F;
            this.ankles[i].xRot += Math.min(0, Mth.sin(phase + 0.3F)) * walk * 0.1F;
        }
        if (dash) {
            // Raises the body (negative y) once per stride, 0.7 rad ahead of the gait phase, and
            // rocks its pitch during the dash.
            float carriage = Math.max(0, Mth.sin(gaitPhase + 0.7F));
            this.body.y -= carriage * 0.90F;
            this.body.xRot += Mth.sin(gaitPhase) * 0.055F;
        }

        // Tail sway: an idle wave travelling down the segments plus a gait term.
        for (int i = 0; i < this.tail.length; i++) {
            // The phase lags 0.65 rad per segment so the sway travels toward the tip, and the
            // amplitude grows from 0.11 to 0.182. Because the segments are chained, the tip's
            // total swing is the sum of all five.
            this.tail[i].yRot += Mth.sin(ageInTicks * 0.064F + i * -0.65F)
                    * (0.11F + i * 0.018F)
                    + Mth.sin(gaitPhase + i * -0.7F) * walk * 0.035F;
            // During a dash the -0.055 per segment adds up to -0.275 rad at the tip, raising the
            // tail.
            this.tail[i].xRot += Mth.sin(ageInTicks * 0.09F + i * -0.55F) * 0.045F
                    - (dash ? 0.055F : 0.0F);
            this.tail[i].zRot += Mth.sin(ageInTicks * 0.052F + i * -0.6F) * 0.02F;
        }
        this.tailTuft.yRot += Mth.sin(ageInTicks * 0.11F - 2.0F) * 0.12F;
        // Each flame tongue flicks with its own phase offset.
        for (int i = 0; i < 3; i++) {
            this.tailTuft.getChild("tongue" + i).xRot += Mth.sin(ageInTicks * 0.18F - i) * 0.09F;
        }
        // Locks lag 0.61 rad per list index, and lock and tip both swing harder when walking; the
        // lock amplitude runs from 0.045 to 0.11 rad.
        for (int i = 0; i < this.mane.size(); i++) {
            ModelPart lock = this.mane.get(i);
            float phase = ageInTicks * 0.14F + i * -0.61F;
            lock.xRot += Mth.sin(phase) * (0.045F + walk * 0.065F);
            lock.yRot += Mth.sin(ageInTicks * 0.09F - i * 0.8F) * 0.025F;
            lock.getChild("tip").xRot += Mth.sin(ageInTicks * 0.17F + i * -0.61F - 0.8F) * (0.07F + walk * 0.08F);
        }

        // Attack clips, layered on top of the base pose.
        switch (attack) {
            case STOMP -> {
                // Ramps in over ticks 0 to 22 and out over ticks 26 to 32. At tick 11, smooth(0.5)
                // = 0.5, so the front legs are half raised.
                float raise = smooth(attackTime / 22.0F)
                        * (1.0F - smooth((attackTime - 26.0F) / 6.0F));
                this.body.xRot -= 0.48F * raise;
                this.body.y -= 2.8F * raise;
                this.neck.xRot -= 0.12F * raise;
                this.jaw.xRot += 0.32F * raise;
                for (int i = 0; i < 2; i++) {
                    this.legs[i].xRot -= 1.0F * raise;
                    this.knees[i].xRot += 1.25F * raise;
                }
                for (int i = 2; i < 4; i++) {
                    this.legs[i].xRot += 0.4F * raise;
                    this.knees[i].xRot -= 0.2F * raise;
                }
                // A triangle peaking at tick 34 and nonzero from 28 to 40 drops the body, nods the
                // head and whips the mane with the sine.
                float impact = Math.max(0, 1.0F - Math.abs(attackTime - 32.0F - 2.0F) / 6.0F);
                this.body.y += 1.6F * impact;
                this.head.xRot += 0.18F * impact;
                for (ModelPart lock : this.mane) {
                    lock.xRot += Mth.sin((attackTime - 32.0F) * 0.8F) * 0.13F * impact;
                }
            }
            case ROAR -> {
                // Ramps in over 13 ticks and releases over ticks 34 to 50.
                float raise = smooth(attackTime / 13.0F)
                        * (1.0F - smooth((attackTime - 34.0F) / 16.0F));
                this.neck.xRot -= 0.28F * raise;
                this.head.xRot -= 0.28F * raise;
                this.jaw.xRot += 0.65F * raise;
                this.body.xRot -= 0.10F * raise;
                this.body.y -= 0.60F * raise;
                for (ModelPart lock : this.mane) {
                    lock.xRot += Mth.sin(ageInTicks * 0.6F) * 0.08F * raise;
                }
            }
            case CHARGE -> {
                // Lowers the head over 20 ticks and releases it over ticks 54 to 66, spanning the
                // dash window set up at the top of this method.
                float sink = smooth(attackTime / 20.0F)
                        * (1.0F - smooth((attackTime - 54.0F) / 12.0F));
                this.neck.xRot += 0.63F * sink;
                this.head.xRot -= 0.15F * sink;
                this.body.y += 0.70F * sink;
                // Before the dash starts at tick 30, front leg 0 paws on the positive half of a
                // sine whose period is about 12.6 ticks.
                if (attackTime < 30.0F) {
                    float wind = Math.max(0, Mth.sin(attackTime * 0.5F)) * sink;
                    this.legs[0].xRot -= wind * 0.35F;
                    this.knees[0].xRot += wind * 0.5F;
                    this.ankles[0].xRot -= wind * 0.25F;
                }
                for (ModelPart ear : this.ears) {
                    ear.xRot -= 0.25F * sink;
                }
                for (ModelPart lock : this.mane) {
                    lock.xRot -= 0.10F * sink;
                }
            }
            case BREATH -> {
                // The weight comes from QilinAttack, so the timing of this pose is set outside
                // this class; the lines here only scale by it.
                float aim = QilinAttack.breathPoseWeight(attackTime);
                this.neck.xRot += 0.20F * aim;
                this.head.xRot += 0.19F * aim;
                this.jaw.xRot += 0.48F * aim;
                this.body.xRot -= 0.045F * aim;
                for (int i = 0; i < 2; i++) {
                    this.legs[i].xRot -= 0.12F * aim;
                }
                // Inside ticks 30 to 66, the head jitters along z and the jaw trembles on top of
                // the aimed pose.
                if (attackTime >= 30.0F && attackTime <= 66.0F) {
                    this.head.z += Mth.sin(ageInTicks * 1.9F) * 0.11F;
                    this.jaw.xRot += Mth.sin(ageInTicks * 0.65F) * 0.035F;
                    this.chest.xScale += 0.015F;
                    for (ModelPart lock : this.mane) {
                        lock.xRot -= 0.07F;
                    }
                }
            }
            case STAGGER -> {
                // Starts at full strength and eases to nothing by tick 30.
                float shock = 1.0F - smooth(attackTime / 30.0F);
                this.neck.xRot += 0.30F * shock;
                this.head.zRot += Mth.sin(attackTime * 0.5F) * 0.13F * shock;
                this.knees[0].xRot += 0.35F * shock;
                this.knees[1].xRot += 0.35F * shock;
            }
            default -> {
            }
        }

        if (deathTime > 0) {
            // Eases in over 20 ticks. Assigning body.zRot discards the gait and attack roll, so
            // the body roll always ends at 0.9 rad.
            float fall = smooth(deathTime / 20.0F);
            this.body.y += 9.0F * fall;
            this.body.zRot = 0.9F * fall;
            this.neck.xRot += 0.5F * fall;
            this.jaw.xRot += 0.22F * fall;
            for (int i = 0; i < this.legs.length; i++) {
                this.legs[i].xRot -= 0.65F * fall;
                this.knees[i].xRot += 1.2F * fall;
            }
            // Hidden only for this frame's pose, since the next call sets them visible again.
            this.eyes.visible = false;
            for (ModelPart pupil : this.pupils) {
                pupil.visible = false;
            }
        }
    }

    /**
     * Clamped smoothstep, so callers can pass raw tick ratios that go negative or past 1; for
     * example, 0.25 maps to 0.15625.
     */
    private static float smooth(float value) {
        float t = Mth.clamp(value, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Replays the root, body, neck and head transforms so the eyes subtree lands where the head
     * was posed. It must follow animatePose for the frame, and this chain must change if eyes is
     * moved to another parent. Push and pop leave the caller's stack unchanged.
     */
    public void renderEyes(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        poseStack.pushPose();
        this.root.translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        this.neck.translateAndRotate(poseStack);
        this.head.translateAndRotate(poseStack);
        this.eyes.render(poseStack, buffer, light, overlay);
        poseStack.popPose();
    }

    /**
     * Draws only the four inlay bones, shoulder and hip on each side, in the given colour. It
     * applies only the root and body transforms because those are the inlays' only ancestors.
     */
    public void renderFlameInlays(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int colour) {
        poseStack.pushPose();
        this.root.translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        // Inlays are children of the body, so they follow its pose.
        for (int side : new int[]{-1, 1}) {
            this.body.getChild("shoulder_flame" + side).render(poseStack, buffer, light, overlay, colour);
            this.body.getChild("hip_flame" + side).render(poseStack, buffer, light, overlay, colour);
        }
        poseStack.popPose();
    }
}
