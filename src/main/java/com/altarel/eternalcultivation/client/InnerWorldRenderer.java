/*
 * Draws the translucent qi geometry of the inner world dimension on the client, once per frame
 * after particles have rendered. render reads the screen's snapshot and the client cultivation
 * state. From them it works out a palette, the realm centre and a pulsing radius. It then moves
 * the pose so that world coordinates can be drawn directly and sends rings, polygons, lines and
 * sphere quads through one Brush bound to the QI render type. Wisps go through a KiFlowMesh on the
 * same buffer, and the QI batch is flushed before the pose is popped. pathTint, point and sphere
 * are stateless helpers used by render.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.client.innerworld.InnerWorldScreen;
import com.altarel.eternalcultivation.effect.KiVisualSettings;
import com.altarel.eternalcultivation.immortal.ImmortalContent;
import com.altarel.eternalcultivation.innerworld.InnerWorldPalette;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.network.ClientCultivationState;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Registered on the client event bus only; every member is static and no state is kept between
 * frames.
 */
@EventBusSubscriber(modid = "eternal_cultivation", value = Dist.CLIENT)
public final class InnerWorldRenderer {
    /**
     * Unit axes passed in pairs as the plane basis for rings and polygons: X with Z gives a
     * horizontal plane, X with Y gives an upright plane facing along Z.
     */
    private static final Vec3 X = new Vec3(1, 0, 0);
    private static final Vec3 Y = new Vec3(0, 1, 0);
    private static final Vec3 Z = new Vec3(0, 0, 1);
    private static final double TAU = Math.PI * 2;
    /**
     * Cached once so the per-frame loop does not allocate; sigils are laid out in this declaration
     * order.
     */
    private static final TechniqueDefinition[] TECHNIQUES = TechniqueDefinition.values();
    /**
     * Indexed by the ordinal of a technique's category.
     */
    private static final int[] TECHNIQUE_COLORS = {
            0xA2D7CF, 0x8DABE0, 0xD5A766, 0xCEC096,
            0xAE86D0, 0xDF996D, 0x97CCB0, 0xB1CFE5,
            0xC9878E, 0x8ECAC5, 0xE0CE99
    };
    /**
     * Indexed by bit position 0 to 3 of the snapshot's elixir colour mask.
     */
    private static final int[] ELIXIR_COLORS = {
            0x7BCBCD, 0xDC8C75, 0xB69AD8, 0xB9CB8B
    };

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        var minecraft = Minecraft.getInstance();
        var snapshot = InnerWorldScreen.state;
        // Only the AFTER_PARTICLES stage draws, and only when a level is loaded, the inner world
        // screen has published a snapshot and the player is in the inner world dimension.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || minecraft.level == null
                || snapshot == null
                || !minecraft.level.dimension().equals(InnerWorldService.DIMENSION)) {
            return;
        }

        var data = ClientCultivationState.get();
        int palette = InnerWorldPalette.signature(data, snapshot.paid());
        boolean dual = InnerWorldPalette.dual(palette);
        // A palette signature of exactly 2 switches every qi colour to the demonic scheme.
        boolean demonic = palette == 2;
        int qi = demonic ? 0xAD435E : 0x71C1D6;
        // The cell number packs two grid indices, each 512 blocks apart: cell 2003 gives x =
        // 3*512+0.5 = 1536.5 and z = 2*512+0.5 = 1024.5, at height 130.5.
        var centre = new Vec3(snapshot.cell() % 1000 * 512 + 0.5, 130.5, snapshot.cell() / 1000 * 512 + 0.5);
        var camera = event.getCamera().getPosition();
        var pose = event.getPoseStack();
        pose.pushPose();
        // Moving by the negative camera position lets every vertex below be given in plain world
        // coordinates.
        pose.translate(-camera.x, -camera.y, -camera.z);
        // Any particle setting other than ALL halves the Brush's last argument from 48 to 24.
        boolean reduced = minecraft.options.particles().get() != ParticleStatus.ALL;
        var buffers = minecraft.renderBuffers().bufferSource();
        var brush = new CultivationVisualRenderer.Brush(
                buffers.getBuffer(CultivationRenderTypes.QI),
                pose.last().pose(),
                camera,
                reduced ? 24 : 48);
        // Game ticks plus the partial tick, so motion stays smooth between ticks.
        double time = minecraft.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Grows with paid and pulses by ±0.04 over an 80-tick period; with paid 10 the radius
        // swings between 0.90 and 0.98.
        double realmR = 0.8 + snapshot.paid() * 0.014 - Math.cos(time * Math.PI / 40) * 0.04;
        // The finally block pops the pose even if a draw call throws, so the pose stack stays
        // balanced.
        try {
            // --- Seal above the chiseled stone annex, drawn only when the camera is near ---
            var gate = centre.add(64, -1.475, 0);
            // The seal is drawn only within 24 blocks of the gate and only while the block just
            // below it is chiseled stone bricks.
            if (camera.distanceToSqr(gate) < 24 * 24
                    && minecraft.level.getBlockState(BlockPos.containing(gate.add(0, -0.1, 0)))
                    .is(Blocks.CHISELED_STONE_BRICKS)) {
                CultivationVisualRenderer.drawSeal(brush, gate, X, Z, 2.1, time, qi, 0.24f, reduced, demonic);
                brush.ring(gate.add(0, 0.015, 0), X, Z, 3.7, 0.022, 0, TAU, qi, 0.20f);
            }

            // --- Core, aura and orbiting rings ---
            sphere(brush, centre, 0.23 + snapshot.paid() * 0.003,
                    demonic ? 0xB478AC : 0xC0ECDF, 0.95f, 8, 16);
            // Three nested spheres form the core, the aura and the pulsing realm shell; the first
            // two grow with paid.
            sphere(brush, centre, 0.38 + snapshot.paid() * 0.004, qi, 0.25f, 8, 16);
            sphere(brush, centre, realmR, qi, 0.16f, 12, 24);
            brush.ring(centre, X, Z, realmR + 0.25, 0.025, time * 0.006, TAU, qi, 0.85f);
            // This ring's first axis turns slowly about Y, which sweeps the upright ring around
            // the core.
            brush.ring(centre, new Vec3(Math.cos(time * 0.003), 0, Math.sin(time * 0.003)), Y,
                    realmR + 0.4, 0.018, 0, TAU, demonic ? 0xBB606C : 0xC0CF9B, 0.7f);
            if (dual) {
                brush.ring(centre, Y, Z, realmR + 0.65, 0.03, time * 0.004, TAU, 0xC45374, 0.8f);
            }
            // Specialization 1, 2 and any higher value each pick their own colour for an octagon
            // just outside the dual ring.
            if (snapshot.specialization() > 0) {
                int emphasis = snapshot.specialization() == 1
                        ? 0xDBB77C
                        : snapshot.specialization() == 2 ? 0x72D7DE : 0xB7A3E0;
                brush.polygon(centre, X, Z, realmR + 0.9, 8, time * 0.001, 0.025, emphasis, 0.7f);
            }

            // --- Final-form crown ---
            if (snapshot.finalForm() > 0) {
                int crown = demonic ? 0xC16B7A : 0xDFCD91;
                // The crown sits 1.05 above the realm shell, so it rises and falls with the pulse.
                var top = centre.add(0, realmR + 1.05, 0);
                brush.polygon(top, X, Z, 1.5, 6, time * 0.0015, 0.04, crown, 0.8f);
                brush.ring(top.add(0, 0.13, 0), X, Z, 1.7, 0.02, 0, TAU, qi, 0.6f);
                // Six pillars 60 degrees apart turn with the hexagon, each topped by a small
                // diamond.
                for (int sigil = 0; sigil < 6; sigil++) {
                    double angle = TAU * sigil / 6 + time * 0.0015;
                    var base = top.add(Math.cos(angle) * 1.5, 0, Math.sin(angle) * 1.5);
                    var tip = base.add(0, 0.6, 0);
                    brush.line(base, tip, 0.035, crown, 0.75f);
                    brush.polygon(tip, X, Y, 0.13, 4, Math.PI / 4, 0.025, qi, 0.8f);
                }
            }

            // --- Monument markers, realm rings and technique sigils ---
            int[][] anchors = {{9, 7}, {-13, 14}, {16, -10}};
            // Markers are drawn only where one of the fixed offsets holds an astral or eclipse
            // block at y 129.
            for (int[] anchor : anchors) {
                var anchorPos = BlockPos.containing(centre.x + anchor[0], 129, centre.z + anchor[1]);
                var altar = minecraft.level.getBlockState(anchorPos);
                if (altar.is(ImmortalContent.ASTRAL.get()) || altar.is(ImmortalContent.ECLIPSE.get())) {
                    // 0.503 places the cross just past the block's +Z face, which lies at 0.5.
                    var mouth = Vec3.atCenterOf(anchorPos).add(0, 0, 0.503);
                    brush.polygon(mouth, X, Y, 0.24, 4, Math.PI / 4, 0.016, qi, 0.65f);
                    brush.line(mouth.add(0, -0.150, 0), mouth.add(0, 0.150, 0),
                            0.018, qi, 0.65f);
                    brush.line(mouth.add(-0.120, 0, 0), mouth.add(0.120, 0, 0),
                            0.018, qi, 0.65f);
                }
            }
            // One ring per two realm indices, plus one, capped at 7: index 0 gives 1 ring, index 5
            // gives 3, index 12 or more gives 7.
            int rings = Math.min(7, 1 + data.realmIndex() / 2);
            for (int ring = 0; ring < rings; ring++) {
                double angle = time * 0.002 + TAU * ring / rings;
                var axis = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                // The rings share a tilted second axis while their first axis is spread around Y;
                // even rings use the qi colour and odd rings the alternate colour.
                brush.ring(centre, axis, new Vec3(0, 0.8, 0.6).normalize(),
                        realmR + 0.65 + ring * 0.16, 0.014, 0, TAU,
                        ring % 2 == 0 ? qi : demonic ? 0x964B6C : 0xC2AF75, 0.45f);
            }
            // At most 16 learned techniques get sigils; the loop stops once that many have been
            // placed.
            int learned = Math.min(16, Long.bitCount(data.learnedTechniques()));
            int learnedOrdinal = 0;
            for (var technique : TECHNIQUES) {
                if ((data.learnedTechniques() & technique.bit()) == 0L) {
                    continue;
                }
                if (learnedOrdinal >= learned) {
                    break;
                }
                // Sigils are spaced evenly and bob twice per orbit; the ordinal modulo 3 gives a
                // triangle, square or pentagon of growing size.
                double angle = time * 0.004 + TAU * learnedOrdinal / Math.max(1, learned);
                var sigil = centre.add(Math.cos(angle) * (realmR + 1.7), Math.sin(angle * 2) * 0.5,
                        Math.sin(angle) * (realmR + 1.7));
                brush.polygon(sigil, X, Y, 0.10 + learnedOrdinal % 3 * 0.02,
                        3 + learnedOrdinal % 3, angle, 0.018,
                        pathTint(TECHNIQUE_COLORS[technique.category().ordinal()], demonic), 0.75f);
                learnedOrdinal++;
            }

            // --- Elixir orbs, coloured by the set bits of the elixir colour mask ---
            int elixirColours = snapshot.elixirColors() & 0xF;
            // Kept at least 1 so the modulo below stays valid; with an empty mask every orb uses
            // colour 0.
            int mixKinds = Math.max(1, Integer.bitCount(elixirColours));
            // At most 12 orbs, spaced evenly and turning opposite to the sigils.
            for (int visible = 0; visible < Math.min(12, snapshot.elixirs()); visible++) {
                double angle = -time * 0.003 + TAU * visible / Math.min(12, snapshot.elixirs());
                var orb = centre.add(Math.cos(angle) * (realmR + 2.25), 0.65,
                        Math.sin(angle) * (realmR + 2.25));
                // Picks the wanted-th set bit of the mask: with mask 0b1010, orb 0 takes colour 1,
                // orb 1 takes colour 3 and orb 2 takes colour 1 again.
                int wanted = visible % mixKinds;
                int colour = 0;
                for (int bit = 0; bit < 4; bit++) {
                    if ((elixirColours & 1 << bit) != 0 && wanted-- == 0) {
                        colour = bit;
                        break;
                    }
                }
                sphere(brush, orb, 0.08, pathTint(ELIXIR_COLORS[colour], demonic), 0.70f, 4, 8);
            }

            // --- Edge of the realm ---
            double edgeRadius = 14 + snapshot.paid() * 0.65;
            // The demonic and dual palettes make the boundary shell darker and more opaque.
            sphere(brush, centre, edgeRadius, demonic || dual ? 0x3B1023 : 0x4B9DC2,
                    demonic || dual ? 0.09f : 0.035f, 10, 32);
            if (dual) {
                brush.ring(centre.add(0, -2.3, 0), X, Z,
                        InnerWorldPalette.innerRadius(palette), 0.07, 0, TAU, 0xCDA9DE, 0.26f);
            }
            for (int level = -2; level <= 2; level++) {
                // Latitudes reach ±2π/7. Each ring radius is cos(latitude) times edgeRadius, so
                // the rings lie on the edge sphere.
                double latitude = level * Math.PI / 7;
                double ringRadius = Math.cos(latitude) * edgeRadius;
                brush.ring(centre.add(0, Math.sin(latitude) * edgeRadius, 0),
                        X, Z, ringRadius, 0.025, 0, TAU, qi, 0.16f);
            }
            // Four great circles 45 degrees apart, each passing through the poles, outline eight
            // half-meridians.
            for (int meridian = 0; meridian < 4; meridian++) {
                var direction = new Vec3(Math.cos(meridian * Math.PI / 4), 0, Math.sin(meridian * Math.PI / 4));
                brush.ring(centre, direction, Y, edgeRadius, 0.025, 0, TAU, qi, 0.12f);
            }

            // --- Waterfall foam, drawn where the spring and the pool below are water ---
            int waterfallBack = 8;
            // The spring is looked for 8 blocks further back first; if that block is not water,
            // the search moves 8 blocks forward and the back offset is reset to 0.
            var fall = BlockPos.containing(centre.x - 1, 132, centre.z - 11 - waterfallBack);
            var water = Blocks.WATER;
            if (!minecraft.level.getBlockState(fall).is(water)) {
                fall = fall.offset(0, 0, 8);
                waterfallBack = 0;
            }
            // Foam is drawn only when the spring and the block 5 below and 2 forward are both
            // water.
            if (minecraft.level.getBlockState(fall).is(water)
                    && minecraft.level.getBlockState(fall.offset(0, -5, 2)).is(water)) {
                // The demonic test takes coordinates relative to the centre, matching the impact
                // point below.
                boolean sealedWaterfall = InnerWorldPalette.demonic(palette, -0.5, -9.5 - waterfallBack);
                int foam = sealedWaterfall ? 0xCE88AB : 0xB7DCE4;
                var impact = new Vec3(centre.x - 0.5, 127.02, centre.z - 9.5 - waterfallBack);
                for (int ripple = 0; ripple < 2; ripple++) {
                    // Two ripples half a cycle apart; each one grows from 0.20 to 0.85 in radius
                    // while its alpha fades from 0.36 to 0.
                    double phase = (time * 0.013 + ripple * 0.5) % 1.0;
                    brush.ring(impact.add(0, ripple * 0.012, 0), X, Z,
                            0.20 + phase * 0.65, 0.025, 0, TAU, foam, (float) ((1 - phase) * 0.36));
                }
                for (int spray = 0; spray < 6; spray++) {
                    double phase = (time * 0.017 + spray / 6.0) % 1.0;
                    // About 137.5 degrees between droplets spreads the six of them around the
                    // impact without lining them up.
                    double angle = spray * 2.399;
                    var drop = impact.add(Math.cos(angle) * phase * 0.7,
                            Math.sin(phase * Math.PI) * 0.4, Math.sin(angle) * phase * 0.45);
                    sphere(brush, drop, 0.025, foam, (float) ((1 - phase) * 0.40), 3, 5);
                }
            }

            // --- Ki wisps, thinned by the particle and ki visual settings ---
            var particleSetting = minecraft.options.particles().get();
            // Density is 0 under MINIMAL particles or when ki visuals are OFF, and is halved when
            // reduced or SUBTLE, so 30 wisps become 15.
            int density = particleSetting == ParticleStatus.MINIMAL ? 0
                    : InnerWorldPalette.kiWisps(snapshot.paid(), data.realmIndex());
            var detail = KiVisualSettings.detail();
            if (detail == KiVisualSettings.Detail.OFF) {
                density = 0;
            }
            boolean reduce = reduced || detail == KiVisualSettings.Detail.SUBTLE;
            if (reduce) {
                density /= 2;
            }
            // Shares the QI buffer with the brush, so the single endBatch below flushes both.
            var flow = new KiFlowMesh(buffers.getBuffer(CultivationRenderTypes.QI),
                    pose.last().pose(), camera.x, camera.y, camera.z);
            double usefulRadius = InnerWorldService.radius(snapshot.paid());
            for (int wisp = 0; wisp < density; wisp++) {
                double speed = 0.0025 + wisp % 4 * 0.0005;
                // The square root spreads wisps evenly by area, from about 3 blocks out to about
                // usefulRadius + 2.
                double orbit = 3 + (usefulRadius - 1) * Math.sqrt((wisp + 0.5) / Math.max(1, density));
                double angle = wisp * 2.39996323 + time * speed;
                var mote = centre.add(Math.cos(angle) * orbit,
                        1.0 + Math.sin(time * 0.012 + wisp) * 1.4 + wisp % 5 * 0.5,
                        Math.sin(angle) * orbit);
                // Wisps past 80 blocks are skipped; the mote position is used only for culling,
                // colour and fade.
                if (mote.distanceToSqr(camera) > 80 * 80) {
                    continue;
                }
                boolean demonicMote = InnerWorldPalette.demonic(palette, mote.x - centre.x, mote.z - centre.z);
                int color = demonicMote
                        ? (wisp % 3 == 0 ? 0xB283D9 : 0xDF5976)
                        : (wisp % 3 == 0 ? 0xE5D5A1 : 0x83DFEF);
                // Fades over the last 14 blocks: alpha is full within 66 blocks, 0.5 at 73 and 0
                // at 80.
                double distanceAlpha = Math.clamp(
                        (80 - Math.sqrt(mote.distanceToSqr(camera))) / 14, 0.0, 1.0);
                // The mesh receives orbit, phase, speed and time and works out its own path.
                flow.wisp(centre.x, centre.y + 1.0 + wisp % 5 * 0.5, centre.z,
                        orbit, 1.1, wisp * 2.39996323, speed, time, wisp + 11, color,
                        (reduce ? 0.40 : 0.65) * distanceAlpha, reduce);
            }
            // Flushed inside the try so the vertices are drawn before the pose is popped.
            buffers.endBatch(CultivationRenderTypes.QI);
        } finally {
            pose.popPose();
        }
    }

    /**
     * The demonic tint averages each channel with a fixed colour: 0xA2D7CF becomes R 137, G 142, B
     * 162.
     */
    private static int pathTint(int color, boolean demonic) {
        if (!demonic) {
            return color;
        }
        return (((color >> 16 & 0xFF) + 112) / 2 << 16)
                | (((color >> 8 & 0xFF) + 69) / 2 << 8)
                | (((color & 0xFF) + 117) / 2);
    }

    /**
     * Turns spherical coordinates into a world point; latitude runs from −π/2 at the bottom pole
     * to π/2 at the top.
     */
    private static Vec3 point(Vec3 centre, double radius, double latitude, double longitude) {
        return centre.add(radius * Math.cos(latitude) * Math.cos(longitude),
                radius * Math.sin(latitude),
                radius * Math.cos(latitude) * Math.sin(longitude));
    }

    /**
     * Builds a latitude-longitude sphere from bands × sectors quads, for example 12 × 24 = 288 for
     * the realm shell; the quads touching the poles collapse to triangles.
     */
    static void sphere(CultivationVisualRenderer.Brush brush, Vec3 centre, double radius,
                       int color, float alpha, int bands, int sectors) {
        for (int band = 0; band < bands; band++) {
            for (int sector = 0; sector < sectors; sector++) {
                double latitudeA = -Math.PI / 2 + Math.PI * band / bands;
                double latitudeB = latitudeA + Math.PI / bands;
                double longitudeA = TAU * sector / sectors;
                double longitudeB = longitudeA + TAU / sectors;
                brush.quad(point(centre, radius, latitudeA, longitudeA),
                        point(centre, radius, latitudeA, longitudeB),
                        point(centre, radius, latitudeB, longitudeB),
                        point(centre, radius, latitudeB, longitudeA), color, alpha);
            }
        }
    }
}
