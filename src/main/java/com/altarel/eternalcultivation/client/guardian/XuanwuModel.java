/*
 * Builds the block mesh of a large four-legged, shelled guardian and poses it each frame.
 * createBodyLayer defines a part tree: a body carrying the shell, a neck with head, jaw and eyes,
 * four legs with feet, and a tail. The constructor looks up parts by those same child names, so
 * names in both places must stay in step. animatePose starts from reset, then layers an idle bob,
 * a walk cycle and head look, the offsets of the active GuardianAttack, and death. renderEyes
 * reaches the eyes through the same chain of part names.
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

public final class XuanwuModel extends GuardianModel
{
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "blackstone_xuanwu"), "main");
    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart eyes;
    private final ModelPart tail;
    private final ModelPart shell;
    /**
     * Index order comes from createBodyLayer: 0 and 1 are the front legs, and even indexes sit on
     * the negative-x side.
     */
    private final ModelPart[] legs = new ModelPart[4];
    private final ModelPart[] feet = new ModelPart[4];

    public XuanwuModel(final ModelPart root)
    {
        super(root);
        this.body = root.getChild("body");
        this.shell = this.body.getChild("shell");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.eyes = this.head.getChild("eyes");
        this.tail = this.body.getChild("tail");
        // Each of leg0 to leg3 must exist under body with a "foot" child, or the getChild lookup
        // fails when the model is built.
        for (int index = 0; index < 4; index++)
        {
            this.legs[index] = this.body.getChild("leg" + index);
            this.feet[index] = this.legs[index].getChild("foot");
        }
    }

    @Override
    public float worldScale()
    {
        return 2.10F;
    }

    public static LayerDefinition createBodyLayer()
    {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition body = bone(mesh.getRoot(), "body", 0.0F, 5.0F, 3.0F, 0.0F, 0.0F, 0.0F);
        box(body, "torso", 1, -16.0F, -5.0F, -21.0F, 32.0F, 13.0F, 40.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(body, "plastron", 2, -14.0F, 6.0F, -19.0F, 28.0F, 3.0F, 36.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        final PartDefinition shell = bone(body, "shell", 0.0F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(shell, "rim", 2, -22.0F, -2.0F, -26.0F, 44.0F, 5.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(shell, "lower", 0, -21.0F, -8.0F, -25.0F, 42.0F, 9.0F, 48.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(shell, "middle", 0, -18.0F, -13.0F, -22.0F, 36.0F, 8.0F, 42.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(shell, "crown", 0, -13.0F, -17.0F, -17.0F, 26.0F, 6.0F, 32.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        // Lays a 3x3 grid of scutes on the shell. yOffset is -17 at the centre, -15.2 at edge
        // cells and -13.4 at corners, so the middle plate stands highest and the grid forms a
        // dome. Cells sit at x of -11, 0 and 11 and z of -13, -1 and 11, each tilted outward by
        // 0.07 per row or column step.
        for (int row = -1; row <= 1; row++)
        {
            for (int column = -1; column <= 1; column++)
            {
                final float yOffset = -17.0F + (Math.abs(row) + Math.abs(column)) * 1.8F;
                final PartDefinition scute = box(shell, "scute" + row + "_" + column, 0, -5.0F, -2.3F, -5.5F, 10.0F, 4.6F, 11.0F, column * 11, yOffset, row * 12 - 1, row * 0.07F, 0.0F, column * -0.07F);
                box(scute, "jade_seam", 1, -4.6F, -2.55F, -0.3F, 9.2F, 0.5F, 0.6F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                box(scute, "jade_seam_cross", 1, -0.3F, -2.56F, -4.7F, 0.6F, 0.5F, 9.4F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            }
        }
        // Seven rim plates per side at x = ±20, spaced 7 apart from z -21 to 21. Each is rolled
        // outward by side * 0.18 and carries a spike that is rolled further.
        for (final int side : new int[]{-1, 1})
        {
            for (int index = 0; index < 7; index++)
            {
                final PartDefinition rim = box(shell, "rim_plate" + side + "_" + index, 2, -2.3F, -1.2F, -3.2F, 4.6F, 2.4F, 6.4F, side * 20, -1.0F, -21 + index * 7, 0.0F, 0.0F, side * 0.18F);
                box(rim, "point", 0, -1.2F, -3.0F, -1.3F, 2.4F, 4.0F, 2.6F, side * 0.8F, -1.0F, 0.0F, 0.0F, 0.0F, side * 0.35F);
            }
        }
        final PartDefinition neck = box(body, "neck", 1, -5.0F, -4.0F, -14.0F, 10.0F, 9.0F, 16.0F, 0.0F, 0.0F, -19.0F, 0.08F, 0.0F, 0.0F);
        final PartDefinition head = box(neck, "head", 1, -6.0F, -5.0F, -10.0F, 12.0F, 10.0F, 13.0F, 0.0F, -0.5F, -11.0F, 0.0F, 0.0F, 0.0F);
        box(head, "brow_plate", 0, -6.5F, -6.0F, -9.5F, 13.0F, 3.0F, 12.0F, 0.0F, 0.0F, 0.0F, -0.07F, 0.0F, 0.0F);
        box(head, "beak", 2, -4.0F, -1.6F, -12.0F, 8.0F, 3.2F, 4.0F, 0.0F, 0.0F, 0.0F, 0.08F, 0.0F, 0.0F);
        box(head, "jaw", 1, -4.8F, 0.0F, -10.0F, 9.6F, 2.5F, 11.0F, 0.0F, 3.0F, -1.0F, 0.07F, 0.0F, 0.0F);
        // An empty bone at the head origin that holds only the irises. Blinking by yScale and
        // hiding on death therefore affect the irises while the sockets stay on the head.
        final PartDefinition eyes = bone(head, "eyes", 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        for (final int side : new int[]{-1, 1})
        {
            box(head, "socket" + side, 3, -0.3F, -1.3F, -1.7F, 0.6F, 2.6F, 3.4F, side * 6, -2.0F, -6.0F, 0.0F, 0.0F, 0.0F);
            box(eyes, "iris" + side, 2, -0.18F, -0.65F, -1.1F, 0.36F, 1.3F, 2.2F, side * 6.35F, -2.0F, -6.0F, 0.0F, 0.0F, 0.0F);
            final PartDefinition horn = box(head, "horn" + side, 2, -1.0F, -5.0F, -1.0F, 2.0F, 6.0F, 2.0F, side * 5, -4.0F, 1.0F, -0.4F, 0.0F, side * 0.4F);
            box(horn, "tip", 2, -0.55F, -4.0F, -0.55F, 1.1F, 4.8F, 1.1F, 0.0F, -4.0F, 0.0F, -0.25F, 0.0F, side * 0.2F);
        }
        // side is -1 for even indexes and +1 for odd ones, and front is true for indexes 0 and 1.
        // This gives front-left, front-right, back-left and back-right when read along negative x.
        // Each foot's pitch and roll are the negatives of its leg's, so the foot sits level at
        // rest.
        for (int index = 0; index < 4; index++)
        {
            final int side = index % 2 == 0 ? -1 : 1;
            final boolean front = index < 2;
            final PartDefinition leg = box(body, "leg" + index, 1, -4.0F, -2.0F, -4.0F, 8.0F, 11.0F, 8.0F, side * 14, 3.0F, front ? -15.0F : 15.0F, front ? -0.15F : 0.18F, 0.0F, side * 0.42F);
            final PartDefinition foot = box(leg, "foot", 1, -4.6F, -1.0F, -6.0F, 9.2F, 7.0F, 11.0F, 0.0F, 8.0F, 0.0F, front ? 0.15F : -0.18F, 0.0F, side * -0.42F);
            for (int claw = -1; claw <= 1; claw++)
            {
                box(foot, "claw" + claw, 2, -1.1F, -0.9F, -5.0F, 2.2F, 1.8F, 6.0F, claw * 2.8F, 5.0F, -3.0F, 0.12F, claw * 0.08F, 0.0F);
            }
            for (int scale = 0; scale < 3; scale++)
            {
                box(leg, "scale" + scale, 0, -3.2F, -0.65F, -2.5F, 6.4F, 1.3F, 5.0F, side * 1.7F, scale * 3, 0.0F, 0.0F, 0.0F, side * 0.2F);
            }
        }

        // The tail starts at z 20 behind the torso. Its tip hangs 11 further back, and four ridges
        // run along the tip at 2.7 spacing.
        final PartDefinition tail = box(body, "tail", 1, -3.0F, -2.5F, 0.0F, 6.0F, 5.0F, 13.0F, 0.0F, 2.0F, 20.0F, -0.14F, 0.0F, 0.0F);
        final PartDefinition tailTip = box(tail, "tip", 1, -1.7F, -1.5F, 0.0F, 3.4F, 3.0F, 11.0F, 0.0F, 0.0F, 11.0F, -0.10F, 0.0F, 0.0F);
        for (int index = 0; index < 4; index++)
        {
            box(tailTip, "ridge" + index, 0, -0.8F, -3.0F, 0.0F, 1.6F, 3.5F, 2.0F, 0.0F, -1.0F, 1.0F + index * 2.7F, -0.25F, 0.0F, 0.0F);
        }

        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void animatePose(final float age, float swing, final float amount, final float yaw, final float pitch, final GuardianAttack attack, final float t, final boolean awake, final float death)
    {
        // Every offset below is added to or multiplied into the current values. Restoring the rest
        // pose first stops the changes from piling up from frame to frame.
        reset();
        float move = Mth.clamp(amount, 0.0F, 1.0F);
        // The shell is a child of body, so it rides the body's bob and adds a smaller one of its
        // own in the same phase.
        this.body.y += Mth.sin(age * 0.045F) * 0.18F;
        this.shell.y += Mth.sin(age * 0.045F) * 0.08F;
        // During frames 36 to 56 of a shell rush, the walk cycle is driven by the attack clock at
        // full stride whatever the real movement is. For example, t = 40 gives swing = 76.
        if (attack == GuardianAttack.SHELL_RUSH && t >= 36.0F && t <= 56.0F)
        {
            swing = t * 1.9F;
            move = 1.0F;
        }
        // The absolute sine lifts the body twice per stride cycle, peaking at 0.65 when move is 1.
        this.body.y += Math.abs(Mth.sin(swing * 0.48F)) * move * 0.65F;
        this.body.zRot += Mth.sin(swing * 0.48F) * move * 0.025F;
        // The yaw is clamped to ±25 before scaling, so the head turns by at most 0.275.
        this.head.yRot = Mth.clamp(yaw, -25.0F, 25.0F) * 0.011F;
        this.head.xRot += pitch * 0.008F;
        // The eyes squash to 6% height for the first 4 units of every 161 units of age, which
        // gives a periodic blink.
        this.eyes.yScale = age % 161.0F < 4.0F ? 0.06F : 1.0F;
        this.tail.yRot = Mth.sin(age * 0.055F) * 0.08F;
        for (int index = 0; index < 4; index++)
        {
            // Legs 0 and 3, the diagonal front-left and back-right pair, share a phase, and the
            // other pair runs half a cycle (π) behind. This produces a trotting diagonal gait.
            final float phase = swing * 0.48F + (index == 0 || index == 3 ? 0.0F : Mth.PI);
            this.legs[index].xRot += Mth.cos(phase) * move * 0.38F;
            this.feet[index].xRot -= Mth.cos(phase) * move * 0.20F;
            this.body.zRot += Mth.sin(phase) * move * (index % 2 == 0 ? 0.003F : -0.003F);
        }
        // The neck is pushed toward +z, back into the shell. The legs are thinned and their x is
        // pulled toward the centre by up to 20%, which relies on reset having restored x first.
        if (attack == GuardianAttack.SHELL_GUARD)
        {
            final float tuck = wave(t, 0.0F, 20.0F, 78.0F);
            this.neck.z += tuck * 15.0F;
            this.head.xRot += tuck * 0.20F;
            for (int index = 0; index < 4; index++)
            {
                this.legs[index].xScale = 1.0F - tuck * 0.30F;
                this.legs[index].zScale = 1.0F - tuck * 0.35F;
                this.legs[index].x *= 1.0F - tuck * 0.20F;
            }
            this.body.y += tuck * 3.0F;
        }
        if (attack == GuardianAttack.SHOCKWAVE)
        {
            // The body rises and only the two front legs, indexes 0 and 1, rear back. From t = 32
            // a stomp bounce repeats every 16 units: 1.8 at t = 32, 0.9 at t = 35, and zero from t
            // = 38 until it restarts at 48.
            final float lift = wave(t, 0.0F, 24.0F, 33.0F);
            this.body.y -= lift * 3.0F;
            this.neck.xRot -= lift * 0.22F;
            for (int index = 0; index < 2; index++)
            {
                this.legs[index].xRot -= lift * 0.70F;
            }
            if (t >= 32.0F)
            {
                this.body.y += Math.max(0.0F, 1.0F - (t - 32.0F) % 16.0F / 6.0F) * 1.8F;
            }
        }
        if (attack == GuardianAttack.CRUSH)
        {
            final float pull = wave(t, 0.0F, 22.0F, 32.0F);
            final float strike = wave(t, 23.0F, 32.0F, 50.0F);
            // The pull draws the neck back by up to 4 and the strike drives it forward by up to 8,
            // so the head lunges forward once the strike weight takes over.
            this.neck.z += pull * 4.0F - strike * 8.0F;
            this.head.xRot -= pull * 0.35F;
            this.jaw.xRot += wave(t, 10.0F, 28.0F, 48.0F) * 0.65F;
            this.body.xRot += strike * 0.05F;
        }
        if (attack == GuardianAttack.SHELL_RUSH)
        {
            // The rush braces with the neck drawn in and the body lowered. It ends in a skid that
            // pitches the body forward while the shell tips slightly the other way and the feet
            // dig in.
            final float brace = wave(t, 0.0F, 30.0F, 60.0F);
            this.neck.z += brace * 9.0F;
            this.head.xRot += brace * 0.12F;
            this.body.y += brace * 1.2F;
            final float skid = wave(t, 51.0F, 58.0F, 78.0F);
            this.body.xRot += skid * 0.09F;
            this.shell.xRot -= skid * 0.025F;
            for (int index = 0; index < 4; index++)
            {
                this.feet[index].xRot -= skid * 0.18F;
            }
        }
        if (attack == GuardianAttack.GRAVITY_BURST)
        {
            // The three overlapping windows run inhale, then charge, then blast. The charge phase
            // adds a fast shell shiver from sin(t * 0.95), and the blast snaps the neck forward
            // and opens the jaw wider.
            final float inhale = wave(t, 0.0F, 35.0F, 65.0F);
            final float charge = wave(t, 50.0F, 80.0F, 85.0F);
            final float blast = wave(t, 81.0F, 85.0F, 108.0F);
            this.neck.z -= inhale * 3.0F;
            this.head.xRot -= inhale * 0.18F;
            this.jaw.xRot += inhale * 0.85F;
            this.body.y += inhale * 1.3F;
            this.neck.z += charge * 8.0F;
            this.head.xRot += charge * 0.15F;
            this.shell.y -= charge * 0.5F;
            this.shell.zRot += Mth.sin(t * 0.95F) * charge * 0.015F;
            this.body.y -= blast * 1.4F;
            this.neck.z -= blast * 4.0F;
            this.jaw.xRot += blast * 0.55F;
            for (int index = 0; index < 4; index++)
            {
                // Legs on opposite sides roll in opposite directions during the inhale, and each
                // foot counter-rolls by the same amount.
                this.legs[index].zRot += (index % 2 == 0 ? -1 : 1) * inhale * 0.08F;
                this.feet[index].zRot -= (index % 2 == 0 ? -1 : 1) * inhale * 0.08F;
            }
        }
        if (attack == GuardianAttack.STAGGER)
        {
            // w falls linearly from 1 at t = 0 to 0 at t = 36 and stays there. For example, t = 18
            // gives w = 0.5, which drops the body by 1 and pulls the neck back by 3 while the head
            // wobbles.
            final float w = 1.0F - Mth.clamp(t / 36.0F, 0.0F, 1.0F);
            this.body.y += w * 2.0F;
            this.neck.z += w * 6.0F;
            this.head.zRot += Mth.sin(t * 0.45F) * w * 0.10F;
        }
        if (death > 0.0F)
        {
            // The body sinks 0.4 per death unit, capped at 10 once death reaches 25. The neck
            // droops 0.025 per unit, capped at 0.5 at death 20.
            this.body.y += Math.min(10.0F, death * 0.40F);
            this.neck.xRot += Math.min(0.50F, death * 0.025F);
            this.eyes.visible = false;
        }
    }

    @Override
    public void renderEyes(final PoseStack poseStack, final VertexConsumer consumer, final int light, final int overlay)
    {
        // The names must match the parent chain built in createBodyLayer, where eyes sits under
        // head, head under neck, and neck under body.
        glowPath(poseStack, consumer, light, overlay, "body", "neck", "head", "eyes");
    }
}
