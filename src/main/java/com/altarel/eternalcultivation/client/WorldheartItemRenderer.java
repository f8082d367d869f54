/*
 * Draws the Worldheart item procedurally instead of from a model: three nested translucent spheres
 * around the block centre and three coloured rings, all written to the HEART_ITEM render type.
 * World game time drives a slow radius pulse and the spin of one ring, so the item animates while
 * a level is loaded and stays still otherwise.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Hand/inventory Worldheart presentation drawn with inner-world spheres and rings. */
public final class WorldheartItemRenderer extends BlockEntityWithoutLevelRenderer {
    public WorldheartItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffer, int light, int overlay) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded, time is 0, so the pulse and spin stay fixed.
        double time = minecraft.level == null ? 0 : minecraft.level.getGameTime();
        CultivationVisualRenderer.Brush brush = new CultivationVisualRenderer.Brush(
                buffer.getBuffer(CultivationRenderTypes.HEART_ITEM), pose.last().pose(),
                new Vec3(0, 0, 5), 32);
        // Item rendering uses a unit block space, so 0.5 on each axis is its centre.
        Vec3 center = new Vec3(.5, .5, .5);
        // The radius oscillates by ±0.012, repeating about every 2π / 0.035 ≈ 180 game ticks.
        double pulse = Math.sin(time * .035) * .012;
        InnerWorldRenderer.sphere(brush, center, .105 + pulse, 0xC0ECDF, .95F, 6, 12);
        InnerWorldRenderer.sphere(brush, center, .180 + pulse, 0x71C1D6, .25F, 6, 12);
        InnerWorldRenderer.sphere(brush, center, .290 + pulse, 0x71C1D6, .16F, 8, 16);
        brush.ring(center, new Vec3(1, 0, 0), new Vec3(0, .4, .92), .390, .018, 0,
                Math.PI * 2, 0x71C1D6, .95F);
        // The middle ring turns about the vertical axis, completing a turn about every 2π / 0.004
        // ≈ 1571 ticks.
        double spin = time * .004;
        brush.ring(center, new Vec3(Math.cos(spin), 0, Math.sin(spin)),
                new Vec3(0, 1, 0), .430, .013, 0, Math.PI * 2, 0xC0CF9B, .85F);
        brush.ring(center, new Vec3(.65, .76, 0), new Vec3(-.38, .33, .86),
                .460, .009, 0, Math.PI * 2, 0xC2AF75, .55F);
    }
}
