/*
 * Draws the client-side atmosphere of the inner-world dimension: fog colour, lightmap tint and a
 * hand-built sky all shift from bright to demonic as a darkness value rises from 0 to 1.
 * darkness() reads the static InnerWorldScreen.state snapshot and the client cultivation state,
 * then samples the palette at the camera's offset from the owner's cell centre. The fog, lightmap
 * and AFTER_SKY sky hook each call it again every time they run. The sky hook draws a dome, an
 * optional celestial disc and clouds into one quad batch, then restores the model-view stack.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.altarel.eternalcultivation.client.innerworld.InnerWorldScreen;
import com.altarel.eternalcultivation.innerworld.InnerWorldPalette;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.innerworld.InnerWorldSnapshot;
import com.altarel.eternalcultivation.network.ClientCultivationState;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * Registered on the client event bus so the static sky() handler runs; the instance also acts as
 * the dimension's special effects.
 */
@EventBusSubscriber(modid = "eternal_cultivation", value = Dist.CLIENT)
public final class InnerWorldAtmosphere extends DimensionSpecialEffects {
    private static final double TAU = Math.PI * 2;

    public InnerWorldAtmosphere() {
        // A NaN cloud level turns off vanilla clouds and SkyType.NONE turns off the vanilla sky,
        // leaving sky() to draw both.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    // 0 = fully bright, 1 = fully demonic; sampled at the camera relative to the owner's cell centre.
    private static double darkness() {
        InnerWorldSnapshot state = InnerWorldScreen.state;
        Minecraft minecraft = Minecraft.getInstance();
        // With no snapshot, only pathId 2 gives full darkness; any other path gives full
        // brightness.
        if (state == null) return ClientCultivationState.get().pathId() == 2 ? 1 : 0;
        Vec3 eye = minecraft.gameRenderer.getMainCamera().getPosition();
        int signature = com.altarel.eternalcultivation.innerworld.InnerWorldPalette.signature(
                ClientCultivationState.get(), state.paid());
        // Cells are numbered column + 1000 × row, each 512 blocks wide; cell 2003 has its centre
        // at x 1536.5, z 1024.5.
        return InnerWorldPalette.darkness(signature,
                eye.x - (state.cell() % 1000 * 512 + 0.5),
                eye.z - (state.cell() / 1000 * 512 + 0.5));
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float daylight) {
        // The incoming fog colour and daylight are ignored; at darkness 0.5 the result is about
        // (0.245, 0.358, 0.453).
        return new Vec3(0.39, 0.69, 0.86).lerp(new Vec3(0.10, 0.025, 0.045), darkness());
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        // Returning false means no column of this dimension gets the thick near-fog.
        return false;
    }

    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTick, float skyDarken, float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {
        float progress = (float) darkness();
        // Progress 0 scales the channels by (0.94, 0.98, 1) and progress 1 scales them by (0.66,
        // 0.43, 0.49), so full corruption keeps red strongest.
        colors.mul(0.94f - 0.28f * progress, 0.98f - 0.55f * progress, 1f - 0.51f * progress);
    }

    @SubscribeEvent
    public static void sky(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only acts once per frame, after the sky stage, and only inside the inner-world
        // dimension.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY
                || minecraft.level == null
                || !minecraft.level.dimension().equals(InnerWorldService.DIMENSION)) return;
        double progress = darkness();
        // The halfway threshold picks the disc colours and the default cloud palette.
        boolean corrupted = progress > 0.5;
        Vec3 camera = event.getCamera().getPosition();
        InnerWorldSnapshot mapState = InnerWorldScreen.state;
        int signature = InnerWorldPalette.signature(ClientCultivationState.get(), mapState == null ? 0 : mapState.paid());
        // Split colouring also needs a snapshot, because the cloud anchor below reads its cell.
        boolean quadrants = InnerWorldPalette.dual(signature) && mapState != null;
        PoseStack pose = new PoseStack(); pose.mulPose(event.getModelViewMatrix());
        // Translating by minus the camera lets the world-space points built around the camera land
        // in view space.
        pose.translate(-camera.x, -camera.y, -camera.z);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // The model-view stack is set to identity so only the pose matrix transforms the vertices;
        // the finally block pops it even if drawing throws.
        modelView.pushMatrix(); modelView.identity(); RenderSystem.applyModelViewMatrix();
        // One QUADS position-colour buffer collects the dome, disc and clouds for a single draw.
        BufferBuilder batch = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        var brush = new com.altarel.eternalcultivation.client.CultivationVisualRenderer.Brush(
                batch, pose.last().pose(), camera, 32);
        try {
            // Sky dome made of latitude bands, each split into longitude segments.
            int bands = 12, segments = 32;
            for (int band = 0; band < bands; band++) {
                // Each band spans 15 degrees of latitude, from -90 at band 0 up to +90 at band 11.
                double lower = -Math.PI / 2 + Math.PI * band / bands, upper = lower + Math.PI / bands;
                // Under split colouring the low bands are darkened: band 0 is at least 0.8 and
                // band 3 at least about 0.46, while band 7 and above use progress alone.
                double bandProgress = quadrants ? Math.max(progress, Math.max(0, 1 - band / 7.0) * 0.8) : progress;
                // Two darkness-adjusted colours are blended by band height, so band 0 is about 96%
                // the first colour and band 11 about 96% the second.
                int bandColor = mix(mix(0xAEDCEA, 0x140A16, bandProgress), mix(0x316FAC, 0x3F0C20, bandProgress), (band + .5) / bands);
                for (int segment = 0; segment < segments; segment++) {
                    double ring = segment * TAU / segments, nextRing = ring + TAU / segments;
                    // Each dome quad lies on a sphere of radius 200 around the camera.
                    brush.quad(point(camera, 200, lower, ring), point(camera, 200, lower, nextRing), point(camera, 200, upper, nextRing), point(camera, 200, upper, ring), bandColor, 1);
                }
            }
            // Adding the partial tick makes the movement driven by time smooth between ticks.
            double time = minecraft.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
            InnerWorldSnapshot celestialState = InnerWorldScreen.state;
            if (celestialState != null && celestialState.finalForm() > 0) {
                // The disc is offset from the camera, so it follows the camera and never gets
                // closer.
                Vec3 disc = camera.add(0, 92, -145);
                Vec3 discRight = new Vec3(1, 0, 0), discUp = new Vec3(0, .85, .53);
                int discColor = corrupted ? 0xD97584 : 0xE2DFC0;
                brush.polygon(disc, discRight, discUp, 17, 12, time * 0.00015, 0.45, discColor, 0.65F);
                brush.polygon(disc, discRight, discUp, 13, 6, -time * 0.0001, 0.25, corrupted ? 0xA75071 : 0xA4DFE6, 0.55F);
                // Six small shapes sit 24 units from the disc centre in the disc plane, 60 degrees
                // apart.
                for (int starIndex = 0; starIndex < 6; starIndex++) {
                    double angle = starIndex * TAU / 6;
                    brush.polygon(disc.add(discRight.scale(Math.cos(angle) * 24)).add(discUp.scale(Math.sin(angle) * 24)),
                            discRight, discUp, 1.4, 4, Math.PI / 4, 0.3, discColor, 0.8F);
                }
            }
            int cloudCount = minecraft.options.getCloudsType() == CloudStatus.OFF ? 0 : 28;
            for (int cloudIndex = 0; cloudIndex < cloudCount; cloudIndex++) {
                // Steps of the golden angle spread the clouds evenly, at radii 38 to 106 and 25 to
                // 46 blocks above the camera.
                double angle = cloudIndex * 2.39996323 + time * 0.00015;
                double radius = 38 + cloudIndex % 5 * 17;
                var cloudOrigin = camera.add(Math.cos(angle) * radius, 25 + (cloudIndex % 4) * 7, Math.sin(angle) * radius);
                boolean localCorruption = corrupted;
                if (quadrants) {
                    // Dual palettes anchor clouds above the cell centre so each half keeps its own colouring.
                    radius = 12 + cloudIndex % 5 * 12;
                    // Anchored clouds sit at world heights 158 to 179 and radii 12 to 60 around
                    // the cell centre.
                    cloudOrigin = new Vec3(mapState.cell() % 1000 * 512 + .5 + Math.cos(angle) * radius,
                            158 + cloudIndex % 4 * 7, mapState.cell() / 1000 * 512 + .5 + Math.sin(angle) * radius);
                    // Corruption is sampled at the offset from the cell centre, the same frame of
                    // reference that darkness() uses.
                    localCorruption = InnerWorldPalette.demonic(signature, Math.cos(angle) * radius, Math.sin(angle) * radius);
                }
                for (int layer = 0; layer < 3; layer++) {
                    int cloudColor = localCorruption
                        ? (layer == 0 ? 0xA32B3D : layer == 1 ? 0x6E152A : 0xD24A4B)
                        : (layer == 0 ? 0xE4F7FB : layer == 1 ? 0xA7D4ED : 0xFFFFFF);
                    // Cloud 0's top layer has x half-width 9 − 4 = 5; layers are shifted 4 blocks
                    // along x and 2 along z from one another.
                    box(brush, cloudOrigin.add(layer * 4, layer * 1.4, (layer - 1) * 2), 9 + cloudIndex % 3 * 3 - layer * 2, 1.3, 4 + cloudIndex % 4, cloudColor, localCorruption ? .48F : .56F);
                }
            }
            // The dome always adds 384 quads, so the buffer is never empty when built.
            CultivationRenderTypes.INNER_SKY.draw(batch.buildOrThrow());
        } finally { modelView.popMatrix(); RenderSystem.applyModelViewMatrix(); }
    }

    // Blends two RGB colours channel by channel.
    private static int mix(int first, int second, double amount) {
        // Only bits 0 to 23 are written, so an alpha byte in either input is dropped.
        int out = 0;
        for (int channel : new int[] {0, 8, 16})
            out |= (int) (((first >> channel & 255) * (1 - amount) + (second >> channel & 255) * amount)) << channel;
        return out;
    }
    private static Vec3 point(Vec3 c, double r, double a, double b) {
        // a is latitude and b is longitude; a = π/2 gives the point straight above c at height r.
        return c.add(r * Math.cos(a) * Math.cos(b), r * Math.sin(a), r * Math.cos(a) * Math.sin(b));
    }
    private static void box(com.altarel.eternalcultivation.client.CultivationVisualRenderer.Brush batch, Vec3 c, double sx, double sy, double sz, int color, float alpha) {
        Vec3 b0 = c.add(-sx, -sy, -sz), b1 = c.add(sx, -sy, -sz), b2 = c.add(sx, -sy, sz), b3 = c.add(-sx, -sy, sz);
        Vec3 t0 = b0.add(0, sy * 2, 0), t1 = b1.add(0, sy * 2, 0), t2 = b2.add(0, sy * 2, 0), t3 = b3.add(0, sy * 2, 0);
        // The arguments are half-extents; the top face lists its corners in the reverse order of
        // the bottom, so the two wind in opposite directions.
        batch.quad(b0,b1,b2,b3,color,alpha); batch.quad(t0,t3,t2,t1,color,alpha); batch.quad(b0,t0,t1,b1,color,alpha);
        batch.quad(b1,t1,t2,b2,color,alpha); batch.quad(b2,t2,t3,b3,color,alpha); batch.quad(b3,t3,t0,b0,color,alpha);
    }
}
