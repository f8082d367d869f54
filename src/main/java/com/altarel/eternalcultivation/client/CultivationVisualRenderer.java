/*
 * Draws client-side cultivation effects as translucent quads into one custom render type after
 * world particles, and shows a formation countdown on the HUD. Client ticks advance the shared
 * visual store in ClientCultivationVisuals, and clear it on logout or whenever the client level
 * object changes. Each level render reads that store, filters entries by camera distance and
 * per-frame budgets, and sends warnings, arenas, reforging rituals, strikes and fields to their
 * draw methods. Every shape goes through the Brush record, which turns rings, polygons,
 * camera-facing lines and mesh models into four-vertex quads under a camera-offset pose.
 * Animations are evaluated at a fractional tick time, so they move smoothly between game ticks.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.altarel.eternalcultivation.client.screen.CultivationHudScreen;
import com.altarel.eternalcultivation.effect.WeaponManifestations;
import com.altarel.eternalcultivation.network.ClientCultivationVisuals;
import com.altarel.eternalcultivation.network.ClientMeditationAnimationState;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.FormationKind;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "eternal_cultivation", value = Dist.CLIENT)
public final class CultivationVisualRenderer {
    /**
     * Level seen at the previous client tick. It is compared by identity, so any replacement of
     * the level object (joining a world, changing dimension) wipes the stored visuals.
     */
    private static ClientLevel currentLevel;
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * UP, EAST and SOUTH are the fallback basis vectors; rings drawn with EAST and SOUTH as their
     * in-plane axes lie flat in the horizontal XZ plane.
     */
    private static final Vec3 EAST = new Vec3(1.0D, 0.0D, 0.0D);
    private static final Vec3 SOUTH = new Vec3(0.0D, 0.0D, 1.0D);
    private static final double TAU = Math.PI * 2.0D;
    /**
     * Cached enum values indexed by payload.technique(); that number must be a valid index into
     * this array for every lookup below.
     */
    private static final TechniqueDefinition[] TECHNIQUES = TechniqueDefinition.values();

    private CultivationVisualRenderer() {
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Forgetting the level makes the next tick treat whatever level follows as new, so the
        // store is cleared again there.
        currentLevel = null;
        ClientCultivationVisuals.clear();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (currentLevel != minecraft.level) {
            currentLevel = minecraft.level;
            // Clearing before the store ticks keeps effects from the old level from being aged or
            // drawn in the new one.
            ClientCultivationVisuals.clear();
        }
        // ClientCultivationVisuals.tick is skipped while paused or without a level, so stored
        // effects do not advance during a pause.
        if (minecraft.level != null && !minecraft.isPaused()) {
            ClientCultivationVisuals.tick();
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires once per render stage; returning on every other stage draws the effects
        // exactly once per frame, after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // && binds tighter than ||, so this exits when there is no level, or when every visual
        // collection is empty and no meditation animation is active; either case skips all buffer
        // and pose work.
        if (minecraft.level == null
                || ClientCultivationVisuals.strikes().isEmpty()
                && ClientCultivationVisuals.fields().isEmpty()
                && ClientCultivationVisuals.arenas().isEmpty()
                && ClientCultivationVisuals.reforging().isEmpty()
                && ClientCultivationVisuals.warnings().isEmpty()
                && !ClientMeditationAnimationState.any()) {
            return;
        }

        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        Vec3 camera = event.getCamera().getPosition();
        // Draw methods pass world coordinates; this translation makes them camera-relative. The
        // finally block pops the pose even if a draw throws.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        boolean minimalParticles = minecraft.options.particles().get() == ParticleStatus.MINIMAL;
        // MINIMAL counts as reduced too. Reduced settings halve ring resolution from 64 to 32
        // segments per full turn, and the draw methods drop secondary detail.
        boolean reducedParticles = minimalParticles || minecraft.options.particles().get() == ParticleStatus.DECREASED;
        Brush brush = new Brush(buffers.getBuffer(CultivationRenderTypes.QI), poseStack.last().pose(), camera,
                reducedParticles ? 32 : 64);
        // Store clock plus the frame's partial tick; with clock 200 and partial 0.4, every
        // animation is evaluated at 200.4.
        double now = ClientCultivationVisuals.clock() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        try {
            for (ClientCultivationVisuals.Visual warning : ClientCultivationVisuals.warnings().values()) {
                // Warnings use the 112-block test on either endpoint; arenas and reforging below
                // use a tighter 64-block radius around their start only.
                if (near(camera, warning.payload())) {
                    drawWarning(brush, warning, now);
                }
            }
            for (ClientCultivationVisuals.Visual arena : ClientCultivationVisuals.arenas().values()) {
                if (camera.distanceToSqr(arena.payload().start()) < 64.0D * 64.0D) {
                    drawArena(brush, arena.payload(), now);
                }
            }
            for (ClientCultivationVisuals.Visual ritual : ClientCultivationVisuals.reforging().values()) {
                if (camera.distanceToSqr(ritual.payload().start()) < 64.0D * 64.0D) {
                    drawReforging(brush, ritual, now);
                }
            }

            // At most 24 strikes per frame, or 8 on minimal particles. The budget is shared by
            // both passes below.
            int strikeBudget = minimalParticles ? 8 : 24;
            List<ClientCultivationVisuals.Visual> strikes = ClientCultivationVisuals.strikes();
            // Pass 0 draws the local player's own strikes and pass 1 everyone else's, so when the
            // budget runs out, other players' strikes are the ones dropped. Each pass walks the
            // list from its end backwards.
            for (int pass = 0; pass < 2; pass++) {
                for (int i = strikes.size() - 1; i >= 0; i--) {
                    ClientCultivationVisuals.Visual visual = strikes.get(i);
                    // Owners are matched by entity id; with no local player, every strike counts
                    // as someone else's and is drawn in pass 1.
                    boolean self = minecraft.player != null && visual.payload().owner() == minecraft.player.getId();
                    if (self == (pass == 0) && near(camera, visual.payload()) && strikeBudget > 0) {
                        strikeBudget--;
                        double distance = camera.distanceToSqr(visual.payload().start());
                        // Strikes more than 48 blocks from the camera are drawn reduced even at
                        // full particle settings.
                        drawStrike(brush, visual, now, reducedParticles || distance > 48.0D * 48.0D);
                    }
                }
            }

            // Up to 12 fields, or 4 on minimal. Out-of-range fields are skipped before the budget
            // is touched. With the post-decrement test, exactly the budgeted number of in-range
            // fields is drawn before the loop breaks; with budget 12, the 13th in-range field
            // meets 0 and stops it.
            int fieldBudget = minimalParticles ? 4 : 12;
            for (ClientCultivationVisuals.Visual visual : ClientCultivationVisuals.fields().values()) {
                if (camera.distanceToSqr(visual.payload().start()) > 64.0D * 64.0D) {
                    continue;
                }
                if (fieldBudget-- <= 0) {
                    break;
                }
                drawField(brush, visual, now, reducedParticles);
            }

            // Flushes the QI buffer now, so all quads gathered this frame are submitted before the
            // pose is popped.
            buffers.endBatch(CultivationRenderTypes.QI);
        } finally {
            poseStack.popPose();
        }
    }

    private static boolean near(Vec3 camera, CultivationVisualPayload payload) {
        // Compares squared distances. A payload counts as near when either endpoint is within 112
        // blocks, so a long beam stays visible while only its far end is in range.
        return Math.min(camera.distanceToSqr(payload.start()), camera.distanceToSqr(payload.end())) < 112.0D * 112.0D;
    }

    private static void drawWarning(Brush brush, ClientCultivationVisuals.Visual visual, double now) {
        CultivationVisualPayload payload = visual.payload();
        // Fraction of the warning's lifetime already passed; the span is at least one tick, so
        // born == expires gives no division by zero. Born 100, expires 140, now 120 gives 0.5.
        double progress = Math.clamp((now - visual.born())
                / Math.max(1L, visual.expires() - visual.born()), 0.0D, 1.0D);
        // Both warning rings sit 0.75 below the payload end point.
        Vec3 center = payload.end().add(0.0D, -0.75D, 0.0D);
        brush.ring(center, EAST, SOUTH, payload.radius(), 0.055D, 0.0D, TAU, 0xE2A165, 0.80F);
        // The outer arc starts at -π/2 and its sweep grows with progress, filling around like a
        // clock as the warning nears expiry; progress 0.5 draws half a circle.
        brush.ring(center.add(0.0D, 0.015D, 0.0D), EAST, SOUTH, payload.radius() + 0.14D, 0.070D,
                -Math.PI * 0.5D, TAU * progress, 0xF4CC89, 0.95F);
        if (TECHNIQUES[payload.technique()].isWeaponTechnique()) {
            // Weapon techniques also get a guide line from 1.45 below the start point down to the
            // warning centre.
            brush.line(payload.start().add(0.0D, -1.45D, 0.0D), center, 0.035D, 0xE2A165, 0.48F);
        }
    }

    /**
     * Builds a 3-block-tall translucent cylinder of payload radius around start: a floor ring, a
     * gold ring 0.45 inside it, and a top ring at 3 blocks.
     */
    private static void drawArena(Brush brush, CultivationVisualPayload payload, double now) {
        Vec3 center = payload.start().add(0.0D, 0.06D, 0.0D);
        double radius = payload.radius();
        brush.ring(center, EAST, SOUTH, radius, 0.16D, 0.0D, TAU, 0x6DFFF1, 1.0F);
        brush.ring(center.add(0.0D, 0.02D, 0.0D), EAST, SOUTH, radius - 0.45D, 0.045D,
                0.0D, TAU, 0xFFE391, 0.95F);
        brush.ring(center.add(0.0D, 3.0D, 0.0D), EAST, SOUTH, radius, 0.06D, 0.0D, TAU, 0x6DFFF1, 0.85F);
        // 64 wall panels close the cylinder. Every fourth panel edge, 16 in all, gets a vertical
        // pillar line and a small spinning ring at 1.5 blocks.
        for (int i = 0; i < 64; i++) {
            double a = i * TAU / 64.0D;
            double b = (i + 1) * TAU / 64.0D;
            Vec3 one = center.add(Math.cos(a) * radius, 0.0D, Math.sin(a) * radius);
            Vec3 two = center.add(Math.cos(b) * radius, 0.0D, Math.sin(b) * radius);
            brush.quad(one, two, two.add(0.0D, 3.0D, 0.0D), one.add(0.0D, 3.0D, 0.0D), 0x42E6DF, 0.09F);
            if (i % 4 == 0) {
                brush.line(one, one.add(0.0D, 3.0D, 0.0D), 0.035D, 0xB2FFF5, 0.70F);
                brush.ring(one.add(0.0D, 1.5D, 0.0D), EAST, SOUTH, 0.20D,
                        0.030D, now * 0.020D, TAU, 0xFFE391, 0.80F);
            }
        }
    }

    private static void drawReforging(
            Brush brush, ClientCultivationVisuals.Visual visual, double now) {
        CultivationVisualPayload payload = visual.payload();
        Vec3 center = payload.start().add(0.0D, 0.09D, 0.0D);
        // The ritual circle has a fixed 11.10 radius; payload.radius() is not a size here.
        double radius = 11.10D;
        // payload.radius() is read as a completion fraction: the third ring's arc is TAU times it,
        // and duration scales it by 600 ticks.
        double duration = payload.radius() * 600.0F;
        double elapsed = duration + Math.clamp(now - visual.born(), 0.0D, 5.0D);
        // elapsed adds at most 5 ticks of local age, and pulse is a 20-tick sawtooth from 0 to 1.
        // Radius 0.5 with 3 ticks of age gives elapsed 303 and pulse 0.15.
        double pulse = (elapsed % 20.0D) / 20.0D;

        brush.ring(center, EAST, SOUTH, radius, 0.12D, 0.0D, TAU, 0xEF7289, 0.80F);
        // The second ring shrinks inward from the full radius and fades out as pulse climbs, then
        // restarts at the rim.
        brush.ring(center.add(0.0D, 0.015D, 0.0D), EAST, SOUTH,
                radius * (1.0D - pulse), 0.12D, 0.0D, TAU, 0xFFB89B, (float) (0.70D * (1.0D - pulse)));
        brush.ring(center.add(0.0D, 0.03D, 0.0D), EAST, SOUTH,
                radius + 0.25D, 0.16D, -Math.PI * 0.5D, TAU * payload.radius(), 0xFFE1A3, 1.0F);
        // Twelve diamonds sit at radius 10.50, each turned by its own angle so it lines up with
        // the circle.
        for (int i = 0; i < 12; i++) {
            double angle = TAU * i / 12.0D;
            Vec3 rune = center.add(Math.cos(angle) * 10.50D, 0.0D,
                    Math.sin(angle) * 10.50D);
            brush.polygon(rune, EAST, SOUTH, 0.28D, 4, angle, 0.060D, 0xFFE1A3, 0.80F);
        }
    }

    private static void drawStrike(Brush brush, ClientCultivationVisuals.Visual visual, double now, boolean reduced) {
        CultivationVisualPayload payload = visual.payload();
        TechniqueDefinition technique = TECHNIQUES[payload.technique()];
        // Wandering attacks draw nothing in STRIKE or BURST mode; their other modes continue
        // below.
        if (technique.isWanderingAttack()
                && (payload.mode() == CultivationVisualPayload.STRIKE || payload.mode() == CultivationVisualPayload.BURST)) {
            return;
        }
        double age = now - visual.born();
        // Lifetime is at least one tick, which keeps age / life finite.
        double life = Math.max(1L, visual.expires() - visual.born());
        double t = Math.clamp(age / life, 0.0D, 1.0D);
        // Fades in over about two ticks and out over the last nine. Age 0 gives 1/3; life 40 at
        // age 35 gives 5/9. At or past expiry the product is no longer positive, so nothing is
        // drawn.
        float alpha = (float) (Math.min(1.0D, (age + 1.0D) / 3.0D)
                * Math.min(1.0D, (life - age) / 9.0D));
        if (alpha <= 0.0F) {
            return;
        }
        // Frame for the effect: forward runs start to end, with SOUTH as the fallback when the two
        // points coincide.
        Vec3 forward = payload.end().subtract(payload.start()).normalize();
        if (forward.lengthSqr() < 0.001D) {
            forward = SOUTH;
        }
        // forward × UP is horizontal and perpendicular to forward. It vanishes when forward is
        // vertical, so EAST stands in.
        Vec3 across = forward.cross(UP).normalize();
        if (across.lengthSqr() < 0.001D) {
            across = EAST;
        }
        // up completes the frame, perpendicular to both forward and across.
        Vec3 up = across.cross(forward).normalize();
        int color = color(technique);

        if (payload.mode() == CultivationVisualPayload.BREAKTHROUGH) {
            Vec3 center = payload.start().add(0.0D, 0.045D, 0.0D);
            // Payload radius becomes a power from 1 to 11; power 11 gives a seal radius of 1.30 +
            // 1.43 = 2.73.
            double power = Math.clamp(payload.radius(), 1.0F, 11.0F);
            // Cubic ease-out, so the seal widens from half to full radius quickly and then
            // settles.
            double eased = 1.0D - Math.pow(1.0D - t, 3.0D);
            double radius = 1.30D + power * 0.13D;
            drawSeal(brush, center, EAST, SOUTH, radius * (0.50D + 0.50D * eased), age, color,
                    alpha * 0.65F, reduced, technique.path() == CultivationPath.DEMONIC);
            // A second ring rises 2.8 blocks over the lifetime while shrinking to half radius.
            brush.ring(center.add(0.0D, t * 2.8D, 0.0D), EAST, SOUTH,
                    radius * (1.0D - t * 0.50D), 0.035D, age * 0.02D, TAU, color, alpha * 0.45F);
            // The cast binds before the division, so power 11 gives 6 + 5 = 11 rays; reduced
            // always uses 4.
            int rays = reduced ? 4 : 6 + (int) power / 2;
            for (int i = 0; i < rays; i++) {
                double angle = TAU * i / rays;
                Vec3 ray = center.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
                double lift = 1.4D + power * 0.10D;
                // Each ray rises and falls back once over the lifetime, peaking at 1.4 + 0.1 ×
                // power.
                brush.line(ray, ray.add(0.0D, Math.sin(t * Math.PI) * lift, 0.0D),
                        0.022D, color, alpha * 0.30F);
            }
            return;
        }

        if (payload.mode() == CultivationVisualPayload.BURST) {
            // Progress is passed unclamped; drawBurst clamps it to 0..1 itself.
            drawBurst(brush, payload.start(), payload.radius(), age / life, color, reduced);
            return;
        }

        // Flight and impact share one renderer, which decides per age whether the weapon is flying
        // or lodged.
        if (payload.mode() == CultivationVisualPayload.WEAPON_FLIGHT || payload.mode() == CultivationVisualPayload.WEAPON_IMPACT) {
            drawWeaponFlight(brush, payload, technique, age, life, reduced);
            return;
        }

        // The shield is a hexagon 0.90 ahead of start along forward.
        if (payload.mode() == CultivationVisualPayload.SHIELD) {
            Vec3 center = payload.start().add(forward.scale(0.90D));
            // level is non-null here because render returns early without one.
            Entity owner = Minecraft.getInstance().level.getEntity(payload.owner());
            if (owner != null) {
                // When the clock is a whole tick, the fractional part of now is the frame's
                // partial tick. It is used to interpolate the owner's position so the shield
                // follows them smoothly.
                float partial = (float) (now - Math.floor(now));
                center = owner.getPosition(partial)
                        .add(0.0D, owner.getBbHeight() * 0.52D, 0.0D)
                        .add(forward.scale(0.90D));
            }
            // Radius swells from 80% to 100% at mid-life and back to 80%.
            double radius = payload.radius() * (0.80D + 0.20D * Math.sin(t * Math.PI));
            brush.polygon(center, across, up, radius, 6, Math.PI / 6.0D, 0.035D, color, alpha);
            brush.polygon(center.add(forward.scale(0.015D)), across, up, radius * 0.70D,
                    6, Math.PI / 6.0D, 0.016D, 0xE7F9FF, alpha);
            for (int i = 0; i < 6; i++) {
                double angle = TAU * i / 6.0D + Math.PI / 6.0D;
                Vec3 point = point(center, across, up, radius, angle);
                brush.line(center, point, 0.018D, color, alpha * 0.65F);
            }
            // This ring grows from zero to the full shield radius over the lifetime.
            brush.ring(center, across, up, radius * t, 0.080D, 0.0D, TAU,
                    color, alpha * 0.50F);
            return;
        }

        // The projectile waits for the technique's preparation ticks, then eases in over 9 ticks.
        // With prepare 10 and age 14.5, projectileT is 0.5, and the quadratic ease-out places it
        // 0.75 of the way to the end point.
        int prepare = TechniqueChoreography.preparation(technique);
        double projectileT = Math.clamp((age - prepare) / 9.0D, 0.0D, 1.0D);
        Vec3 projectile = payload.start().lerp(payload.end(), 1.0D - Math.pow(1.0D - projectileT, 2.0D));
        double size = switch (technique) {
            case STONEBREAKER_FIST -> 0.65D;
            case TEN_DIRECTIONS_DIVINE_FIST -> 2.60D;
            case HEAVENLY_DEMON_GOD_FIST -> 3.00D;
            default -> 1.25D;
        };
        // While charging, a seal grows from 0.60 to 0.85 in front of the caster. The demonic style
        // is chosen by the enum name containing DEMON.
        if (age < prepare) {
            drawSeal(brush, payload.start().add(forward.scale(0.80D)), across, up,
                    0.60D + 0.25D * age / prepare, age, color, alpha, reduced,
                    technique.name().contains("DEMON"));
        }
        switch (technique) {
            case STONEBREAKER_FIST, TEN_DIRECTIONS_DIVINE_FIST, HEAVENLY_DEMON_GOD_FIST,
                    HEAVEN_SHATTERING_FIST -> {
                brush.hand(TechniqueHandMesh.FIST, projectile, across, up, forward,
                        size, color, alpha, reduced);
                brush.ring(projectile.subtract(forward.scale(size * 0.65D)), across, up,
                        size * 1.30D, 0.045D, age * 0.06D, TAU, color, alpha * 0.35F);
                // Only these two fists get ten trailing spark lines, and only at full detail.
                if ((technique == TechniqueDefinition.TEN_DIRECTIONS_DIVINE_FIST
                        || technique == TechniqueDefinition.HEAVENLY_DEMON_GOD_FIST) && !reduced) {
                    for (int i = 0; i < 10; i++) {
                        Vec3 spark = point(projectile, across, up, size * 1.90D,
                                i * TAU / 10.0D + t);
                        brush.line(spark.subtract(forward.scale(4.0D)), spark,
                                0.040D, 0xFFE5A2, alpha * 0.60F);
                    }
                }
            }
            case HEAVENLY_JUDGMENT_PALM, GREAT_VOID_PALM, HEAVENLY_DEMON_GOD_PALM -> {
                // Every palm here except GREAT_VOID_PALM is a larger crushing palm.
                boolean crushing = technique != TechniqueDefinition.GREAT_VOID_PALM;
                double palm = crushing ? 3.70D : 2.10D;
                // The hand drops onto the end point as the projectile progresses; at projectileT
                // 0.5 it is 3 blocks up for crushing palms and 1.5 for the other.
                double descent = crushing ? 12.0D * Math.pow(1.0D - projectileT, 2.0D)
                        : 6.0D * Math.pow(1.0D - projectileT, 2.0D);
                Vec3 centerHand = payload.end().add(0.0D, 0.20D + palm * 0.18D + descent, 0.0D);
                // Horizontal heading for the descending hand, with SOUTH when forward is vertical.
                Vec3 horizontal = new Vec3(forward.x, 0.0D, forward.z).normalize();
                if (horizontal.lengthSqr() < 0.001D) {
                    horizontal = SOUTH;
                }
                Vec3 handAcross = horizontal.cross(UP).normalize();
                // The ground seal is never smaller than the palm.
                drawSeal(brush, payload.end().add(0.0D, 0.08D, 0.0D), EAST, SOUTH,
                        Math.max(palm, payload.radius()), age, color, alpha * 0.45F, reduced,
                        technique == TechniqueDefinition.HEAVENLY_DEMON_GOD_PALM);
                // The mesh's up axis points along the horizontal heading and its palm axis points
                // straight down, so the palm faces the ground as it falls.
                brush.hand(TechniqueHandMesh.PALM, centerHand, handAcross, horizontal,
                        UP.scale(-1.0D), palm, color, alpha, reduced);
                if (!reduced) {
                    brush.ring(centerHand.add(0.0D, palm * 0.50D, 0.0D), handAcross, horizontal,
                            palm * 1.20D, 0.045D, -age * 0.06D, TAU * 0.80D, color, alpha * 0.30F);
                }
            }
            case FLOWING_WATER_PALM -> {
                brush.hand(TechniqueHandMesh.PALM, projectile, across, up, forward,
                        1.05D, color, alpha, reduced);
                // Three ripple arcs trail the palm, each further back, wider and thinner; the
                // first is pale and the rest use the technique colour.
                for (int i = 0; i < 3; i++) {
                    Vec3 ripple = projectile.subtract(forward.scale(0.50D + i * 0.60D));
                    brush.ring(ripple, across, up, 0.80D + t * 2.0D + i * 0.22D,
                            0.110D - i * 0.025D, age * 0.04D + i, TAU * 0.85D,
                            i == 0 ? 0xE1FFFF : color, alpha * (0.45F - i * 0.10F));
                }
            }
            // Other techniques draw only the charging seal above.
            default -> {
            }
        }
    }

    private static void drawWeaponFlight(Brush brush, CultivationVisualPayload payload,
            TechniqueDefinition technique, double age, double life, boolean reduced) {
        // Techniques WeaponManifestations does not support draw nothing.
        if (!WeaponManifestations.supports(technique)) {
            return;
        }
        Vec3 forward = WeaponManifestations.directionAt(payload, age);
        if (forward.lengthSqr() < 0.001D) {
            return;
        }
        // Gram-Schmidt step: across starts from the launch line and has its component along the
        // current forward removed, so it stays perpendicular as the weapon turns. If that leaves
        // it degenerate, it is rebuilt from forward alone.
        Vec3 across = WeaponManifestations.across(payload.end().subtract(payload.start()).normalize());
        across = across.subtract(forward.scale(across.dot(forward))).normalize();
        if (across.lengthSqr() < 0.001D) {
            across = WeaponManifestations.across(forward);
        }
        Vec3 face = across.cross(forward).normalize();
        boolean saber = technique == TechniqueDefinition.MOUNTAIN_CLEAVING_SABER
                || technique == TechniqueDefinition.HEAVENLY_DEMON_GOD_SABER;
        boolean spear = technique == TechniqueDefinition.AZURE_DRAGON_SPEAR_ART;
        // Both sabers use the saber mesh, the dragon spear art the spear mesh, and every other
        // supported technique the sword.
        TechniqueWeaponMesh.Model model = saber ? TechniqueWeaponMesh.SABER
                : spear ? TechniqueWeaponMesh.SPEAR : TechniqueWeaponMesh.SWORD;
        double scale = payload.radius();
        double arrival = WeaponManifestations.arrival(payload);
        boolean stuck = WeaponManifestations.lodged(payload, age);
        Vec3 tip = WeaponManifestations.tipAt(payload, age);
        // A lodged weapon is pushed 0.16 further along forward.
        if (stuck) {
            tip = tip.add(forward.scale(0.16D));
        }
        // The mesh origin sits backset × scale behind the tip; sabers also shift 0.69 × scale to
        // one side.
        double backset = saber ? 3.55D : spear ? 3.26D : 3.28D;
        double side = saber ? 0.69D : 0.0D;
        Vec3 tail = tip.subtract(forward.scale(backset * scale))
                .subtract(across.scale(side * scale));
        // Fades in over about two ticks and out over the last six, clamped to 0..1.
        float alpha = (float) Math.clamp(Math.min((age + 1.0D) / 2.0D,
                (life - age) / 6.0D), 0.0D, 1.0D);
        int color = color(technique);
        brush.weapon(model, tail, across, forward, face, scale, color, alpha, reduced);

        int prepare = WeaponManifestations.preparation(payload);
        if (age < prepare) {
            // The saber flag is passed as the demonic style, so both sabers get the
            // counter-rotating triangle seal.
            drawSeal(brush, tail, across, face, 0.45D + scale * 0.35D, age, color,
                    alpha * 0.75F, reduced, saber);
            // During preparation this technique also draws a faint tether from just above the
            // owner's eyes to the weapon.
            if (technique == TechniqueDefinition.SEVEN_STARS_SWORD_CANON) {
                Entity owner = Minecraft.getInstance().level.getEntity(payload.owner());
                if (owner != null) {
                    brush.line(owner.getEyePosition().add(0.0D, 0.20D, 0.0D), tail,
                            0.018D, color, alpha * 0.36F);
                }
            }
        }
        // The flight trail samples earlier tip positions 0.24 ticks apart. Each station is 3.30 ×
        // scale behind its sampled tip along the current forward, and they are chained into a
        // fading line.
        if (!stuck && age >= prepare) {
            int samples = reduced ? 5 : 12;
            Vec3 last = tail;
            for (int i = 1; i <= samples; i++) {
                double sampleAge = Math.max(0.0D, age - i * 0.24D);
                Vec3 stationTip = WeaponManifestations.tipAt(payload, sampleAge);
                Vec3 station = stationTip.subtract(forward.scale(3.30D * scale));
                // Alpha falls linearly along the trail; with 12 samples, station 1 keeps 12/13 and
                // station 12 keeps 1/13.
                float stationAlpha = alpha * (1.0F - (float) i / (samples + 1));
                if (!reduced) {
                    brush.line(last, station, 0.20D * scale, color, stationAlpha * 0.16F);
                }
                brush.line(last, station, 0.055D * scale, color, stationAlpha * 0.70F);
                last = station;
            }
            if (!reduced) {
                // The orbit phase is offset by the start coordinates, so weapons launched from
                // different places spin out of step.
                double orbit = age * 0.23D + payload.start().x * 0.31D + payload.start().z * 0.17D;
                for (int i = 0; i < 4; i++) {
                    Vec3 center = tail.add(forward.scale((0.35D + i * 0.48D) * scale));
                    double radius = (0.32D + 0.08D * Math.sin(age * 0.18D + i)) * scale;
                    Vec3 point = point(center, across, face, radius, orbit + i * 1.7D);
                    brush.line(point.subtract(forward.scale(0.45D)), point, 0.035D * scale,
                            0xFFEFCB, alpha * 0.75F);
                }
                brush.ring(tail, across, face, 0.58D * scale, 0.022D, orbit, TAU * 0.55D,
                        color, alpha * 0.35F);
            }
        } else {
            // Runs while lodged and also during preparation. There age is usually before arrival,
            // so impact clamps to 0 and the ring sits at its smallest 0.25 radius. After arrival
            // it widens by 1.60 and fades over 8 ticks.
            double impact = Math.clamp((age - arrival) / 8.0D, 0.0D, 1.0D);
            if (impact < 1.0D) {
                brush.ring(payload.end().subtract(forward.scale(0.03D)), across, face,
                        0.25D + impact * 1.60D, 0.065D, 0.0D, TAU, color,
                        alpha * (float) (1.0D - impact));
            }
        }

        if (age >= prepare && !stuck && saber) {
            // The saber crescent covers about 0.76π radians centred on the forward axis, in the
            // plane of forward and across.
            brush.ring(tip.subtract(forward.scale(0.40D)), forward, across,
                    1.80D * scale, 0.23D * scale, -Math.PI * 0.38D, Math.PI * 0.76D,
                    color, alpha * 0.70F);
            // A darker, slightly narrower crescent behind the bright one is added only at full
            // detail.
            if (!reduced) {
                brush.ring(tip.subtract(forward.scale(0.44D)), forward, across,
                        1.65D * scale, 0.10D * scale, -Math.PI * 0.38D, Math.PI * 0.76D,
                        0x30252B, alpha * 0.50F);
            }
        }
        if (age >= prepare && !stuck && spear) {
            drawDragonWake(brush, tip, forward, across, face, age, scale, alpha, reduced);
        }
        // The spear's two streamers are drawn in every phase, including lodged, when detail is
        // full. Each bulges 0.30 × scale outward at mid-length and waves along face as age
        // advances.
        if (spear && !reduced) {
            for (int sign : new int[] {-1, 1}) {
                Vec3 previous = tip.subtract(forward.scale(1.20D * scale))
                        .add(across.scale(sign * 0.18D * scale));
                for (int i = 1; i <= 8; i++) {
                    double along = i / 8.0D;
                    Vec3 next = tip.subtract(forward.scale((1.20D + along * 2.40D) * scale))
                            .add(across.scale(sign * (0.18D + 0.30D * Math.sin(along * Math.PI)) * scale))
                            .add(face.scale(Math.sin(along * 5.0D - age * 0.20D) * along * 0.18D * scale));
                    brush.line(previous, next, 0.055D * (1.0D - along * 0.75D) * scale,
                            0x76F2EE, alpha * 0.65F);
                    previous = next;
                }
            }
        }
    }

    /**
     * Spinning seal of ring, inner polygon and glyphs. The demonic style turns the other way,
     * about a third faster, leaves a gap in the ring at 82% of a turn, and uses a triangle where
     * the normal style uses a hexagon.
     */
    static void drawSeal(Brush brush, Vec3 center, Vec3 across, Vec3 up, double radius,
            double age, int color, float alpha, boolean reduced, boolean demonic) {
        double turn = age * (demonic ? -0.012D : 0.009D);
        brush.ring(center, across, up, radius, 0.035D, turn,
                demonic ? TAU * 0.82D : TAU, color, alpha * 0.70F);
        brush.polygon(center, across, up, radius * 0.73D, demonic ? 3 : 6, turn,
                0.025D, color, alpha * 0.65F);
        // Glyph marks sit at 90% radius: 4 when reduced, otherwise 8, each also with a small
        // diamond.
        int glyphs = reduced ? 4 : 8;
        for (int i = 0; i < glyphs; i++) {
            double angle = TAU * i / glyphs;
            Vec3 glyph = point(center, across, up, radius * 0.90D, angle);
            brush.line(glyph.add(across.scale(-0.05D)), glyph.add(across.scale(0.05D)),
                    0.025D, 0xE5D5AC, alpha * 0.70F);
            if (!reduced) {
                brush.polygon(glyph, across, up, 0.07D, 4, angle, 0.018D, color, alpha * 0.60F);
            }
        }
    }

    private static void drawDragonWake(Brush brush, Vec3 tip, Vec3 forward, Vec3 across, Vec3 face,
            double age, double scale, float alpha, boolean reduced) {
        int segments = reduced ? 8 : 16;
        Vec3 last = tip;
        for (int i = 1; i <= segments; i++) {
            double along = i / (double) segments;
            // The phase runs back along the body and advances with age, so the coils appear to
            // travel down the wake.
            double body = age * 0.28D - along * 7.0D;
            // Amplitude is zero at the tip and at the tail and largest halfway, so the helix
            // pinches at both ends over its 5.5 × scale length.
            double amplitude = Math.sin(along * Math.PI) * 0.65D * scale;
            Vec3 spine = tip.subtract(forward.scale(along * 5.5D * scale))
                    .add(across.scale(Math.sin(body) * amplitude))
                    .add(face.scale(Math.cos(body) * amplitude));
            // The ribbon tapers from 0.325 × scale at the head to 0.025 × scale at the tail.
            double ribbon = 0.30D * (1.0D - along) + 0.025D;
            brush.line(last, spine, ribbon * scale, 0x459F9D, alpha * 0.60F);
            if (!reduced && i % 2 == 0) {
                brush.line(spine, spine.add(face.scale(0.22D * scale)), 0.035D,
                        0xD2D9BC, alpha * 0.65F);
            }
            last = spine;
        }
        // The head is a diamond just behind the tip, with a pair of horns rising along face and a
        // pair of whiskers sweeping back.
        Vec3 head = tip.subtract(forward.scale(0.35D * scale));
        brush.polygon(head, across, face, 0.25D * scale, 4, Math.PI * 0.25D,
                0.09D, 0x76C2B6, alpha * 0.85F);
        for (int sign : new int[] {-1, 1}) {
            Vec3 horn = head.add(across.scale(sign * 0.19D * scale)).add(face.scale(0.16D * scale));
            brush.line(horn, horn.add(face.scale(0.35D * scale)).subtract(forward.scale(0.30D * scale)),
                    0.055D, 0xDED6B3, alpha * 0.85F);
            brush.line(head.add(across.scale(sign * 0.23D * scale)),
                    head.add(across.scale(sign * 0.65D * scale)).subtract(forward.scale(0.60D * scale)),
                    0.025D, 0xC8E7D4, alpha * 0.65F);
        }
    }

    private static void drawBurst(Brush brush, Vec3 center, double radius, double progress, int color, boolean reduced) {
        double t = Math.clamp(progress, 0.0D, 1.0D);
        // Square-root growth expands fast and then slows; at t 0.25 the shell is already half the
        // full radius.
        double current = radius * Math.sqrt(t);
        float alpha = (float) Math.pow(1.0D - t, 1.5D);
        // Width tracks radius but is clamped: radius 4 gives 0.14, radius 20 would give 0.7 and is
        // capped at 0.35.
        double width = Math.clamp(radius * 0.035D, 0.06D, 0.35D);
        brush.ring(center, EAST, SOUTH, current, width, 0.0D, TAU, color, alpha);
        // Rings in three perpendicular planes outline a sphere; the third is skipped when reduced.
        brush.ring(center, EAST, UP, current * 0.92D, width * 0.7D, 0.0D, TAU, color, alpha * 0.65F);
        if (!reduced) {
            brush.ring(center, SOUTH, UP, current * 0.92D, width * 0.7D, 0.0D, TAU, 0xFFE9C9, alpha * 0.50F);
        }
        int rays = reduced ? 8 : 20;
        for (int i = 0; i < rays; i++) {
            // Rays are spread evenly over a sphere: y steps from near +1 to near -1, and each ray
            // turns by the golden angle, about 2.4 radians, from the previous one.
            double y = 1.0D - 2.0D * (i + 0.5D) / rays;
            double ring = Math.sqrt(1.0D - y * y);
            double angle = i * 2.399963D;
            Vec3 direction = new Vec3(Math.cos(angle) * ring, y, Math.sin(angle) * ring);
            Vec3 a = center.add(direction.scale(current * 0.60D));
            Vec3 b = center.add(direction.scale(current));
            brush.line(a, b, width * 0.45D, i % 3 == 0 ? 0xFFF4DB : color, alpha * 0.70F);
        }
        // A white flash ring shrinks during the first 35% of the burst and never goes below 0.12.
        if (t < 0.35D) {
            double spark = Math.max(0.12D, radius * 0.13D * (1.0D - t / 0.35D));
            brush.ring(center, EAST, SOUTH, spark, width * 2.0D,
                    0.0D, TAU, 0xFFFFFF, alpha * 0.80F);
        }
    }

    private static void drawField(Brush brush, ClientCultivationVisuals.Visual visual, double now, boolean reduced) {
        CultivationVisualPayload payload = visual.payload();
        TechniqueDefinition technique = TECHNIQUES[payload.technique()];
        FormationKind kind = FormationKind.forTechnique(technique);
        // Techniques without a formation kind draw no field.
        if (kind == null) {
            return;
        }
        Vec3 center = payload.start().add(0.0D, 0.06D, 0.0D);
        double age = now - visual.born();
        // Peaks at 0.70, fading in over 12 ticks and out over the last 20. Once past expiry the
        // value turns negative, and vertex clamps it to 0.
        float alpha = (float) (0.70D * Math.min(1.0D, age / 12.0D)
                * Math.min(1.0D, (visual.expires() - now) / 20.0D));
        int color = color(technique);
        // Gathering formations use a triangle, sanctuaries an octagon, and every other kind a
        // hexagon; runes follow the same count.
        int sides = kind == FormationKind.GATHERING ? 3 : kind == FormationKind.SANCTUARY ? 8 : 6;
        double radius = payload.radius();
        brush.ring(center, EAST, SOUTH, radius, 0.040D, 0.0D, TAU, color, alpha);
        brush.ring(center.add(0.0D, 0.010D, 0.0D), EAST, SOUTH, radius * 0.91D,
                0.018D, 0.0D, TAU, color, alpha * 0.55F);
        brush.polygon(center, EAST, SOUTH, radius * 0.72D, sides, Math.PI / sides, 0.018D,
                color, alpha * 0.60F);
        for (int i = 0; i < sides; i++) {
            double angle = TAU * i / sides;
            Vec3 rune = point(center, EAST, SOUTH, radius * 0.84D, angle);
            brush.polygon(rune, EAST, SOUTH, 0.23D, 4, age * 0.008D, 0.030D, 0xFFF4D6, alpha);
            if (!reduced) {
                double lift = 0.35D + 0.12D * Math.sin(age * 0.045D + i);
                brush.line(rune, rune.add(0.0D, lift, 0.0D), 0.025D, color, alpha * 0.50F);
                // Each mote travels from its rune to the centre and repeats. Its phase is offset
                // by i / sides so motes are staggered, and it arcs up to 0.65 blocks at mid-trip.
                double drift = (age * 0.014D + (double) i / sides) % 1.0D;
                Vec3 mote = rune.lerp(center, drift).add(0.0D, Math.sin(drift * Math.PI) * 0.65D, 0.0D);
                brush.polygon(mote, EAST, UP, 0.065D, 4, 0.0D, 0.018D, 0xFFFFFF, alpha);
            }
        }
        if (!reduced) {
            brush.ring(center.add(0.0D, 0.020D, 0.0D), EAST, SOUTH, radius * 0.45D,
                    0.025D, age * 0.013D, TAU * 0.65D, color, alpha);
        }
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // No HUD line when the GUI is hidden or the cultivation HUD screen is already open.
        if (minecraft.player == null || minecraft.options.hideGui
                || minecraft.screen instanceof CultivationHudScreen) {
            return;
        }
        // Fields are keyed by owner entity id, so this finds the field cast by the local player.
        ClientCultivationVisuals.Visual field = ClientCultivationVisuals.fields().get(minecraft.player.getId());
        if (field == null) {
            return;
        }
        FormationKind kind = FormationKind.forTechnique(TECHNIQUES[field.payload().technique()]);
        if (kind == null) {
            return;
        }
        // Remaining ticks rounded up to whole seconds and floored at 0; 21 ticks left gives (21 +
        // 19) / 20 = 2.
        long seconds = Math.max(0L, (field.expires() - ClientCultivationVisuals.clock() + 19L) / 20L);
        Vec3 fieldCenter = field.payload().start();
        Vec3 player = minecraft.player.position();
        // Inside means within the kind's radius on the horizontal plane and within 2.5 blocks
        // vertically of the field centre. The kind's radius is used here, not the payload's.
        boolean inside = player.subtract(fieldCenter).horizontalDistanceSqr() <= kind.radius * kind.radius
                && Math.abs(minecraft.player.getY() - fieldCenter.y) <= 2.5D;
        String text = "Formation: " + seconds + "s • " + (inside ? "inside field" : "outside field");
        CultivationHud.formation(event.getGuiGraphics(), text, inside, minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight(), false);
    }

    /**
     * Technique colours are packed 0xRRGGBB; any technique not listed gets the default gold.
     */
    private static int color(TechniqueDefinition technique) {
        return switch (technique) {
            case HEAVENLY_DEMON_GOD_FIST -> 0xD84264;
            case HEAVEN_SHATTERING_FIST, MOUNTAIN_CLEAVING_SABER -> 0xC9AA79;
            case GREAT_VOID_PALM, PRISMATIC_REVERSAL_WARD -> 0x9585BC;
            case HEAVENLY_DEMON_GOD_PALM -> 0xB54355;
            case FLOWING_WATER_PALM, AZURE_DRAGON_SPEAR_ART, HEXAGONAL_QI_BULWARK -> 0x69BDBD;
            case THREEFOLD_SWORD_ART -> 0x8CCDB7;
            case SEVEN_STARS_SWORD_CANON, MIRROR_REBOUND_AEGIS -> 0xB6D6D9;
            case THREE_TALISMAN_GATHERING_ARRAY -> 0x7DE6BC;
            case HEAVENLY_DEMON_GOD_SABER -> 0xEC4668;
            default -> 0xEEC671;
        };
    }

    /**
     * Point on a circle in the plane of across and up. It is a true circle only when both axes are
     * unit length and perpendicular.
     */
    private static Vec3 point(Vec3 center, Vec3 across, Vec3 up, double radius, double angle) {
        return center.add(across.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius));
    }

    /**
     * Quad builder shared by every draw call. The pose already holds the camera offset, camera is
     * used for billboarding and culling, and segments is the ring resolution for one full turn.
     */
    record Brush(VertexConsumer vertices, Matrix4f pose, Vec3 camera, int segments) {
        /**
         * Maps mesh-local coordinates to world space: x along across, y along up and z along palm,
         * each scaled by size.
         */
        Vec3 handPoint(TechniqueHandMesh.Point p, Vec3 center, Vec3 across, Vec3 up,
                Vec3 palm, double size) {
            return center.add(across.scale(p.x() * size))
                    .add(up.scale(p.y() * size)).add(palm.scale(p.z() * size));
        }

        /**
         * Draws the hand mesh and, at full detail, four energy lines rising toward the wrist from
         * behind the palm, alternating between two lengths.
         */
        void hand(TechniqueHandMesh.Mesh mesh, Vec3 center, Vec3 across, Vec3 up, Vec3 palm,
                double size, int color, float alpha, boolean reduced) {
            manifestation(mesh, center, across, up, palm, size, color, color, alpha, reduced, true);
            if (!reduced) {
                for (int i = 0; i < 4; i++) {
                    Vec3 wrist = center.add(up.scale(-0.88D * size))
                            .add(across.scale((i - 1.5D) * 0.20D * size));
                    Vec3 energy = wrist.subtract(palm.scale(size * (1.10D + (i % 2) * 0.35D)));
                    line(energy, wrist, size * 0.025D, color, alpha * 0.42F);
                }
            }
        }

        void weapon(TechniqueWeaponMesh.Model model, Vec3 tail, Vec3 across, Vec3 along,
                Vec3 face, double size, int edgeColor, float alpha, boolean reduced) {
            for (TechniqueWeaponMesh.Part part : model.parts()) {
                int body = part.color();
                // Mesh parts coloured 0xB9D9E5 take their edge colour from a tint of the technique
                // colour; other parts keep their own colour for the edges.
                int edge = body == 0xB9D9E5 ? TechniqueHandMesh.tint(edgeColor, 1.0D, 0.30D) : body;
                manifestation(part.mesh(), tail, across, along, face, size, body, edge,
                        alpha, reduced, false);
            }
        }

        /**
         * Renders a mesh's faces as shaded quads and its strokes as layered lines. Hands are drawn
         * more transparent (0.42) than weapons (0.80).
         */
        void manifestation(TechniqueHandMesh.Mesh mesh, Vec3 center, Vec3 across, Vec3 up, Vec3 palm,
                double size, int body, int edge, float alpha, boolean reduced, boolean hand) {
            // The camera is converted to mesh-local units by projecting onto the axes and dividing
            // by size. This lets the face and stroke culling tests use the mesh's own coordinates.
            Vec3 view = camera.subtract(center);
            TechniqueHandMesh.Point eye = new TechniqueHandMesh.Point(
                    view.dot(across) / size, view.dot(up) / size, view.dot(palm) / size);
            for (TechniqueHandMesh.Face face : mesh.faces()) {
                // Skip faces turned away from the camera, and the back of a hand seen from behind
                if (face.normal().dot(eye.minus(face.a())) <= 0.0D
                        || hand && eye.z() < 0.0D && face.a().z() >= 0.25D
                        && face.b().z() >= 0.25D && face.c().z() >= 0.25D) {
                    continue;
                }
                quad(handPoint(face.a(), center, across, up, palm, size),
                        handPoint(face.b(), center, across, up, palm, size),
                        handPoint(face.c(), center, across, up, palm, size),
                        handPoint(face.d(), center, across, up, palm, size),
                        TechniqueHandMesh.tint(body, face.shade(), 0.04D), alpha * (hand ? 0.42F : 0.80F));
            }
            // The stroke core uses a lighter tint of the edge colour, laid over the wider
            // edge-coloured line.
            int highlight = TechniqueHandMesh.tint(edge, 1.0D, 0.68D);
            for (TechniqueHandMesh.Stroke stroke : mesh.strokes()) {
                // Strokes are marked by side; a stroke is skipped when its side sign and the
                // camera's local z have opposite signs.
                if (stroke.side() * eye.z() < 0.0D) {
                    continue;
                }
                List<TechniqueHandMesh.Point> points = stroke.points();
                // Outline strokes are drawn wider than detail strokes. Each segment gets a soft
                // glow five times wider (full detail only), a body twice as wide, and a thin
                // highlight core.
                double width = size * (stroke.outline() ? 0.022D : 0.013D);
                for (int i = 1; i < points.size(); i++) {
                    Vec3 a = handPoint(points.get(i - 1), center, across, up, palm, size);
                    Vec3 b = handPoint(points.get(i), center, across, up, palm, size);
                    if (!reduced) {
                        line(a, b, width * 5.0D, edge, alpha * 0.13F);
                    }
                    line(a, b, width * 2.0D, edge, alpha * 0.70F);
                    line(a, b, width, highlight, alpha * 0.90F);
                }
            }
        }

        /**
         * Unpacks 0xRRGGBB into channels and clamps alpha to 0..1, so callers may pass products
         * that fall outside that range.
         */
        void vertex(Vec3 p, int color, float alpha) {
            vertices.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                    .setColor((color >> 16) & 255, (color >> 8) & 255, color & 255,
                            (int) (Math.clamp(alpha, 0.0F, 1.0F) * 255.0F));
        }

        /**
         * Emits the four corners in the given order; every caller lists them in order around the
         * quad's edge.
         */
        void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
            vertex(a, color, alpha);
            vertex(b, color, alpha);
            vertex(c, color, alpha);
            vertex(d, color, alpha);
        }

        /**
         * Billboarded strip: its width runs perpendicular both to the segment and to the direction
         * from its midpoint toward the camera, so it faces the viewer.
         */
        void line(Vec3 from, Vec3 to, double width, int color, float alpha) {
            Vec3 direction = to.subtract(from);
            Vec3 toward = camera.subtract(from.add(to).scale(0.5D));
            Vec3 side = direction.cross(toward).normalize();
            // If the segment points at the camera, a vertical width is used instead; if it is also
            // vertical, EAST is used.
            if (side.lengthSqr() < 0.001D) {
                side = direction.cross(UP).normalize();
            }
            if (side.lengthSqr() < 0.001D) {
                side = EAST;
            }
            side = side.scale(width * 0.5D);
            quad(from.add(side), from.subtract(side), to.subtract(side), to.add(side), color, alpha);
        }

        /**
         * Annular band between radius and radius − width, with the inner edge floored at 0. Steps
         * scale with the arc but never fall below 8; at 64 segments, a full turn uses 64 steps and
         * an arc of 0.76π uses 24.
         */
        void ring(Vec3 center, Vec3 across, Vec3 up, double radius, double width,
                double start, double arc, int color, float alpha) {
            int steps = Math.max(8, (int) (segments * arc / TAU));
            for (int i = 0; i < steps; i++) {
                double a = start + arc * i / steps;
                double b = start + arc * (i + 1) / steps;
                double halo = Math.sin(Math.PI * (i + 0.5D) / steps);
                // Partial arcs fade to near zero at both ends along a half-sine; full circles keep
                // constant alpha.
                float faded = arc < TAU - 0.01D ? alpha * (float) halo : alpha;
                quad(point(center, across, up, radius, a),
                        point(center, across, up, Math.max(0.0D, radius - width), a),
                        point(center, across, up, Math.max(0.0D, radius - width), b),
                        point(center, across, up, radius, b), color, faded);
            }
        }

        /**
         * Regular polygon outline made of billboarded lines between evenly spaced points; start
         * turns the whole shape.
         */
        void polygon(Vec3 center, Vec3 across, Vec3 up, double radius, int sides,
                double start, double width, int color, float alpha) {
            for (int i = 0; i < sides; i++) {
                line(point(center, across, up, radius, start + TAU * i / sides),
                        point(center, across, up, radius, start + TAU * (i + 1) / sides),
                        width, color, alpha);
            }
        }
    }
}
