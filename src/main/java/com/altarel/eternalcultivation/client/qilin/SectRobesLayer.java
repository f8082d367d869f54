/*
 * Dresses SectCultivator NPCs in robes, hair and ornaments drawn over their player-style model.
 * The constructor builds a private mesh of named boxes and bakes it once. On each frame render
 * chooses colours from the NPC's cultivation path and role, then draws each box after applying the
 * transform of a body, arm, leg or head part, so the pieces follow the model's animation. Every
 * piece samples one white texture and is tinted by an ARGB colour.
 */
package com.altarel.eternalcultivation.client.qilin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.sect.SectCultivator;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class SectRobesLayer extends RenderLayer<SectCultivator, PlayerModel<SectCultivator>>
{
    /**
     * A white texture lets the colour passed at render time decide each piece's final colour.
     */
    private static final ResourceLocation CLOTH = ResourceLocation.withDefaultNamespace("textures/block/white_wool.png");
    /**
     * The baked root whose children are looked up by name in draw.
     */
    private final ModelPart parts;

    SectRobesLayer(final RenderLayerParent<SectCultivator, PlayerModel<SectCultivator>> parent)
    {
        super(parent);
        // Box coordinates are relative to the pivot of the part they are drawn on, because draw
        // applies that part's transform first.
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        cube(root, "tunic", -4.3f, -0.1f, -2.3f, 8.6f, 12.3f, 4.6f);
        cube(root, "skirt", -4.5f, 12.0f, -2.5f, 9.0f, 7.0f, 5.0f);
        cube(root, "collar", -3.0f, -0.3f, -2.65f, 1.4f, 5.0f, 1.0f);
        // Unlike the other pieces, the lapel has its own pose: it is offset 2.1 along x and
        // rotated 0.43 radians about z, so it lies diagonally across the chest.
        root.addOrReplaceChild("lapel", CubeListBuilder.create().texOffs(0, 0).addBox(-0.7f, 0f, -2.7f, 1.4f, 7.0f, 1f), PartPose.offsetAndRotation(2.1f, 0f, 0f, 0f, 0f, 0.43f));
        cube(root, "belt", -4.6f, 9.0f, -2.7f, 9.2f, 1.8f, 5.4f);
        cube(root, "sash", 1.7f, 10.5f, -2.9f, 1.5f, 8.0f, 1.0f);
        cube(root, "medallion", -0.8f, 8.8f, -3.2f, 1.6f, 2.2f, 0.6f);
        // The two sleeves and the two cuffs are offset in opposite directions to match their right
        // and left arm pivots.
        cube(root, "right_sleeve", -3.25f, -2.2f, -2.35f, 4.6f, 9.0f, 4.7f);
        cube(root, "left_sleeve", -1.35f, -2.2f, -2.35f, 4.6f, 9.0f, 4.7f);
        cube(root, "right_cuff", -3.4f, 6.0f, -2.5f, 4.9f, 1.3f, 5.0f);
        cube(root, "left_cuff", -1.5f, 6.0f, -2.5f, 4.9f, 1.3f, 5.0f);
        // One leg box and one boot box serve both legs; render draws each twice.
        cube(root, "leg", -2.2f, -0.1f, -2.2f, 4.4f, 12.3f, 4.4f);
        cube(root, "boot", -2.3f, 8.5f, -2.4f, 4.6f, 3.8f, 4.8f);
        cube(root, "hair", -4.2f, -8.3f, -4.2f, 8.4f, 1.5f, 8.4f);
        cube(root, "back_hair", -4.2f, -7.5f, 3.3f, 8.4f, 8.0f, 1.0f);
        cube(root, "topknot", -1.4f, -10.5f, 1.0f, 2.8f, 2.5f, 2.8f);
        cube(root, "headband", -4.3f, -6.8f, -4.35f, 8.6f, 1.0f, 8.7f);
        cube(root, "crown", -0.8f, -9.4f, -4.5f, 1.6f, 3.3f, 0.8f);
        cube(root, "beard", -1.4f, -1.6f, -4.4f, 2.8f, 3.0f, 0.8f);
        cube(root, "shoulder", -3.5f, -2.6f, -2.6f, 5.0f, 1.5f, 5.2f);
        cube(root, "left_shoulder", -1.5f, -2.6f, -2.6f, 5.0f, 1.5f, 5.2f);
        cube(root, "pouch", -5.0f, 8.0f, -1.6f, 1.5f, 3.0f, 3.0f);
        cube(root, "mantle", -4.7f, 0.1f, 2.45f, 9.4f, 15.0f, 1.0f);
        // The 64x64 texture size matters little here, since every box uses texture offset 0,0 on a
        // plain texture.
        parts = LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }

    private static void cube(final PartDefinition root, final String name, final float x, final float y, final float z, final float sx, final float sy, final float sz)
    {
        // addOrReplaceChild means a repeated name would replace the earlier box.
        root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(0, 0).addBox(x, y, z, sx, sy, sz), PartPose.ZERO);
    }

    /**
     * Push and pop wrap each piece, so one anchor's transform does not build on the previous
     * piece's transform.
     */
    private void draw(final String name, final ModelPart anchor, final PoseStack pose, final MultiBufferSource buffers, final int light, final int color)
    {
        pose.pushPose();
        anchor.translateAndRotate(pose);
        // Cutout with no culling keeps faces visible from behind.
        final VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(CLOTH));
        parts.getChild(name).render(pose, buffer, light, OverlayTexture.NO_OVERLAY, color);
        pose.popPose();
    }

    @Override
    public void render(final PoseStack pose, final MultiBufferSource buffers, final int light, final SectCultivator npc,
                       final float walk, final float walkAmount, final float partialTick, final float age, final float yaw, final float pitch)
    {
        if (npc.isInvisible()) return;
        final PlayerModel<SectCultivator> model = getParentModel();
        // The demonic path switches to a darker palette; every other path uses the light one.
        final boolean evil = npc.path() == CultivationPath.DEMONIC;
        int cloth = evil ? 0xFF302933 : 0xFFDAE5D8;
        int trim = evil ? 0xFFAA3349 : 0xFF398F87;
        int dark = evil ? 0xFF171923 : 0xFF344B53;
        final int gold = 0xFFE0B66B;

        // Roles 5 and 6 select the elder and venerable looks, and senior also takes in masters.
        boolean elder = npc.role() == 5;
        boolean venerable = npc.role() == 6;
        boolean senior = npc.isMaster() || elder || venerable;
        // The rank colour is gold for venerable, a pale grey for elder, and the trim colour
        // otherwise.
        int rank = venerable ? gold : elder ? 0xFFC4CED2 : trim;
        // Role 0 overrides the cloth and sets rank and trim to the same colour. Role 4 overrides
        // only the rank, so neither conflicts with the elder or venerable cases.
        if (npc.role() == 0) { cloth = evil ? 0xFF487049 : 0xFFB5C7B2; rank = trim = evil ? 0xFF814151 : 0xFF668D83; }
        if (npc.role() == 4) rank = evil ? 0xFFE07683 : 0xFF7BD6BE;
        draw("tunic", model.body, pose, buffers, light, cloth);
        draw("skirt", model.body, pose, buffers, light, cloth);
        draw("collar", model.body, pose, buffers, light, trim);
        draw("lapel", model.body, pose, buffers, light, trim);
        draw("belt", model.body, pose, buffers, light, dark);
        draw("sash", model.body, pose, buffers, light, trim);
        // Masters always use gold for the medallion, cuffs and headband, whatever their role
        // colour is.
        draw("medallion", model.body, pose, buffers, light, npc.isMaster() ? gold : rank);
        draw("right_sleeve", model.rightArm, pose, buffers, light, cloth);
        draw("left_sleeve", model.leftArm, pose, buffers, light, cloth);
        draw("right_cuff", model.rightArm, pose, buffers, light, npc.isMaster() ? gold : rank);
        draw("left_cuff", model.leftArm, pose, buffers, light, npc.isMaster() ? gold : rank);
        for (final ModelPart leg : new ModelPart[]{model.rightLeg, model.leftLeg})
        {
            draw("leg", leg, pose, buffers, light, dark);
            draw("boot", leg, pose, buffers, light, 0xFF242329);
        }
        // Hair is white-grey for venerable, grey for elder and near-black otherwise.
        final int hairColour = venerable ? 0xFFE7E3DC : elder ? 0xFF96959A : 0xFF272126;
        draw("hair", model.head, pose, buffers, light, hairColour);
        draw("back_hair", model.head, pose, buffers, light, hairColour);
        draw("topknot", model.head, pose, buffers, light, hairColour);
        draw("headband", model.head, pose, buffers, light, npc.isMaster() ? gold : rank);
        if (npc.isMaster()) draw("crown", model.head, pose, buffers, light, gold);
        // Master beards take a path-dependent colour; other seniors' beards match their hair.
        if (senior) draw("beard", model.head, pose, buffers, light,
                npc.isMaster() ? (evil ? 0xFF6B6068 : 0xFFDBDDCE) : hairColour);
        // Elders and venerables get a mantle plus both shoulder pieces in the rank colour. For
        // example, a venerable demonic NPC gets a dark red mantle and gold shoulders.
        if (elder || venerable)
        {
            draw("mantle", model.body, pose, buffers, light, evil ? 0xFF691F38 : 0xFF275D63);
            draw("shoulder", model.rightArm, pose, buffers, light, rank);
            draw("left_shoulder", model.leftArm, pose, buffers, light, rank);
        }
        // Role 1 reuses the right shoulder box in the trim colour; role 2 adds a pouch on the
        // body.
        if (npc.role() == 1) draw("shoulder", model.rightArm, pose, buffers, light, trim);
        if (npc.role() == 2) draw("pouch", model.body, pose, buffers, light, 0xFF99733E);
    }
}
