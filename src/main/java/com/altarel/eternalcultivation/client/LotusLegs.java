/*
 * Replaces a humanoid model's leg parts with folded two-piece legs while the model's lotus flag is
 * set, for player models and for models whose class is exactly HumanoidArmorModel. Each leg or
 * pants part gets a thigh-and-shin part that is built once into the model's four-slot cache. That
 * part copies the source pose and visibility, and its shin is then rotated by how far the leg is
 * raised. All other parts pass through in their original order.
 */
package com.altarel.eternalcultivation.client;

import java.util.ArrayList;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-only folded lotus legs for humanoid player and armour models. */
public final class LotusLegs {
    private LotusLegs() {}

    public static Iterable<ModelPart> replace(HumanoidModel<?> model, Iterable<ModelPart> parts) {
        // The model must implement LotusModelState, or this cast throws.
        LotusModelState state = (LotusModelState) model;
        if (!state.eternal$lotus()) return parts;
        if (!(model instanceof PlayerModel<?>) && model.getClass() != HumanoidArmorModel.class) return parts;
        ArrayList<ModelPart> result = new ArrayList<>();
        for (ModelPart part : parts) {
            // Slots are 0 for the right leg, 1 for the left leg, 2 for the right pants and 3 for
            // the left pants, so odd slots are left legs.
            int slot = part == model.rightLeg ? 0 : part == model.leftLeg ? 1 : -1;
            if (model instanceof PlayerModel<?> player) {
                if (part == player.rightPants) slot = 2;
                if (part == player.leftPants) slot = 3;
            }
            if (slot < 0) { result.add(part); continue; }
            boolean leftLeg = (slot & 1) != 0;
            boolean player = model instanceof PlayerModel<?>;
            // The cache needs at least four entries; a built part is reused every frame, so a
            // later change of inflation does not rebuild it.
            ModelPart[] cache = state.eternal$foldedLegs();
            if (cache[slot] == null) {
                cache[slot] = create(leftLeg, player, slot >= 2,
                    player ? slot >= 2 ? .25F : 0 : state.eternal$inflation());
            }
            ModelPart folded = cache[slot];
            // Copying the vanilla part's pose places the thigh where the leg would have been.
            folded.copyFrom(part);
            folded.visible = part.visible;
            folded.skipDraw = part.skipDraw;

            // Blend the shin fold by how far the leg is raised.
            float progress = Math.clamp(-part.xRot / 1.4F, 0, 1);
            float side = leftLeg ? -1 : 1;
            Quaternionf sitting = new Quaternionf().rotationYXZ(side * .75F, -1.4F, 0);
            Quaternionf lying = new Quaternionf().rotationTo(new Vector3f(0, 1, 0),
                new Vector3f(side * .97F, -.15F, .18F).normalize());
            // Slerps from identity towards sitting⁻¹·lying by progress.
            Quaternionf rotation = new Quaternionf().slerp(
                sitting.invert().mul(lying), progress).normalize();

            // Convert the blended rotation to Euler angles for the shin.
            float x = (float) Math.atan2(2 * (rotation.w * rotation.x + rotation.y * rotation.z),
                1 - 2 * (rotation.x * rotation.x + rotation.y * rotation.y));
            float y = (float) Math.asin(Math.clamp(2 * (rotation.w * rotation.y
                - rotation.z * rotation.x), -1, 1));
            float z = (float) Math.atan2(2 * (rotation.w * rotation.z + rotation.x * rotation.y),
                1 - 2 * (rotation.y * rotation.y + rotation.z * rotation.z));

            ModelPart shin = folded.getChild("shin");
            shin.setRotation(x, y, z);
            result.add(folded);
        }
        return result;
    }

    private static ModelPart create(boolean leftLeg, boolean modernSkin, boolean overlay, float inflation) {
        // Player skins have their own left-leg and overlay UVs; other models
        // mirror the right-leg UV for the left leg.
        int u = modernSkin && leftLeg && !overlay ? 16 : 0;
        int v = modernSkin ? overlay ? leftLeg ? 48 : 32 : leftLeg ? 48 : 16 : 16;
        int texture = modernSkin ? 64 : 32;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition thigh = root.addOrReplaceChild("thigh", CubeListBuilder.create()
            .texOffs(u, v).mirror(!modernSkin && leftLeg)
            .addBox(-2F, 0F, -2F, 4F, 6F, 4F, new CubeDeformation(inflation)), PartPose.ZERO);
        // The shin hangs 6 units below the thigh and reads its texture 6 rows lower, so the two
        // 4×6×4 boxes together match a 12-unit leg.
        thigh.addOrReplaceChild("shin", CubeListBuilder.create()
            .texOffs(u, v + 6).mirror(!modernSkin && leftLeg)
            .addBox(-2F, 0F, -2F, 4F, 6F, 4F, new CubeDeformation(inflation)), PartPose.offset(0F, 6F, 0F));
        // Bakes at a width of 64 and returns the thigh, which carries the shin as its child.
        return LayerDefinition.create(mesh, 64, texture).bakeRoot().getChild("thigh");
    }
}
