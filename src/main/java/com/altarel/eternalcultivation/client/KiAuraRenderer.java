/*
 * Draws ki auras around meditating players and the travelling or burst visuals of wandering-attack
 * techniques, on the client only. The client tick keeps ClientKiAuraState in step with the current
 * level and advances it only while the game is unpaused. Logout clears that state and closes the
 * scratch buffers. At each after-particles stage, render lazily builds its buffers, draws strikes
 * and then auras into one shared AuraArtMesh, and flushes the three render types. The counters it
 * resets on each of those passes are exposed through getters, and a client command reports or sets
 * the visual detail level.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.altarel.eternalcultivation.effect.KiAuraProfile;
import com.altarel.eternalcultivation.effect.KiVisualSettings;
import com.altarel.eternalcultivation.network.ClientCultivationVisuals;
import com.altarel.eternalcultivation.network.ClientKiAuraState;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "eternal_cultivation", value = Dist.CLIENT)
public final class KiAuraRenderer {
    /**
     * The last level seen by tick; comparing it with mc.level detects joining, leaving or changing
     * worlds, so the aura state is pruned once per change rather than every tick.
     */
    private static ClientLevel level;
    /**
     * Diagnostics from the most recent render pass; lastQuads counts aura quads only, because the
     * strike quads are subtracted from the mesh total.
     */
    private static int lastRenderedPlayers;
    private static int lastQuads;
    private static int lastCombatQuads;
    /**
     * Cached once and indexed by the payload's technique number, which render bounds-checks before
     * every lookup.
     */
    private static final TechniqueDefinition[] ARTS = TechniqueDefinition.values();
    /**
     * These four fields are created together in render and dropped together on logout, so they are
     * either all null or all set.
     */
    private static ByteBufferBuilder artBuffer, sculptureBuffer, detailBuffer;
    private static MultiBufferSource.BufferSource auraBuffers;

    public static int lastRenderedPlayers() { return lastRenderedPlayers; }
    public static int lastQuads() { return lastQuads; }
    public static int lastCombatQuads() { return lastCombatQuads; }

    private KiAuraRenderer() {}

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        level = null;
        ClientKiAuraState.clear();
        lastRenderedPlayers = 0;
        lastQuads = 0;
        lastCombatQuads = 0;
        // Checking artBuffer alone is enough because the buffers are only ever created as a group;
        // nulling them makes the next render rebuild them.
        if (artBuffer != null) {
            artBuffer.close(); sculptureBuffer.close(); detailBuffer.close();
            artBuffer = null; sculptureBuffer = null; detailBuffer = null; auraBuffers = null;
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // On null the aura state is cleared, otherwise it is handed the new dimension's id.
        if (level != mc.level) {
            level = mc.level;
            if (level == null) ClientKiAuraState.clear();
            else ClientKiAuraState.retainDimension(level.dimension().location());
        }
        // Aura time does not advance while the game is paused.
        if (level != null && !mc.isPaused()) ClientKiAuraState.tick();
    }

    @SubscribeEvent
    public static void commands(RegisterClientCommandsEvent event) {
        // A bare /ki_visuals reports the current detail. Each Detail constant adds a subcommand
        // named by its lower-case name, using Locale.ROOT so the names do not depend on the user's
        // locale.
        var root = Commands.literal("ki_visuals")
            .executes(c -> { c.getSource().sendSuccess(() -> Component.literal("Ki visuals: " + KiVisualSettings.detail() + ". /ki_visuals full | subtle | off. Aura appears only while cultivating; combat warnings are unchanged."), false); return 1; });
        for (KiVisualSettings.Detail detail : KiVisualSettings.Detail.values()) {
            root.then(Commands.literal(detail.name().toLowerCase(Locale.ROOT)).executes(c -> {
                // Saving right after the set makes the choice persist beyond this session.
                KiVisualSettings.DETAIL.set(detail); KiVisualSettings.DETAIL.save();
                c.getSource().sendSuccess(() -> Component.literal("Ki visuals: " + detail + ". Cultivate to see your aura; combat effects and progression are unchanged."), false);
                return 1;
            }));
        }
        event.getDispatcher().register(root);
    }

    /**
     * A player failing any of these checks gets no aura.
     */
    public static boolean eligible(Player p) { return p.isAlive() && !p.isRemoved() && !p.isSpectator() && !p.isInvisible() && !p.isSleeping(); }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Other stages return before the counters are touched, so the counters reflect only this
        // stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Reset before the early returns so the getters read zero on frames that draw nothing.
        lastCombatQuads = 0; lastRenderedPlayers = 0; lastQuads = 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        boolean showAura = KiVisualSettings.detail() != KiVisualSettings.Detail.OFF;
        // Strikes are still drawn when auras are OFF, so the method returns only if there are no
        // strikes either.
        if (!showAura && ClientCultivationVisuals.strikes().isEmpty()) return;

        boolean minimal = mc.options.particles().get() == ParticleStatus.MINIMAL;
        boolean reduced = minimal || mc.options.particles().get() == ParticleStatus.DECREASED || KiVisualSettings.detail() == KiVisualSettings.Detail.SUBTLE;
        // The most players that may get an aura this frame: 2 at minimal particles, 3 when
        // particles are decreased or detail is subtle, otherwise 4.
        int budget = minimal ? 2 : reduced ? 3 : 4;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double time = mc.level.getGameTime() + partial;
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifts the pose by minus the camera so the mesh works in camera-relative space; the
        // matching pop is in the finally block.
        pose.translate(-camera.x, -camera.y, -camera.z);
        if (auraBuffers == null) {
            // These are reusable scratch buffers, not durable per-player memory.
            artBuffer = new ByteBufferBuilder(65_536);
            sculptureBuffer = new ByteBufferBuilder(524_288);
            detailBuffer = new ByteBufferBuilder(524_288);
            // Sculpture and detail get dedicated 512 KiB buffers, and any other render type,
            // AURA_ART included, shares the 64 KiB artBuffer.
            LinkedHashMap<RenderType, ByteBufferBuilder> fixed = new LinkedHashMap<>();
            fixed.put(CultivationRenderTypes.AURA_SCULPTURE, sculptureBuffer);
            fixed.put(CultivationRenderTypes.AURA_DETAIL, detailBuffer);
            auraBuffers = MultiBufferSource.immediateWithBuffers(fixed, artBuffer);
        }
        MultiBufferSource.BufferSource buffers = auraBuffers;
        AuraArtMesh mesh = new AuraArtMesh(
            buffers.getBuffer(CultivationRenderTypes.AURA_ART),
            buffers.getBuffer(CultivationRenderTypes.AURA_SCULPTURE),
            buffers.getBuffer(CultivationRenderTypes.AURA_DETAIL),
            pose.last().pose(), camera.x, camera.y, camera.z);
        try {
        List<ClientCultivationVisuals.Visual> strikes = ClientCultivationVisuals.strikes();
        int strikeBudget = reduced ? 2 : 4;
        double now = ClientCultivationVisuals.clock() + partial;
        // Own strikes first, then other players' strikes.
        for (int pass = 0; pass < 2; pass++) for (int i = strikes.size() - 1; i >= 0; i--) {
            ClientCultivationVisuals.Visual v = strikes.get(i); var p = v.payload();
            // Skips the strike when the budget is spent, the mesh is full, the technique index is
            // out of range or not a wandering attack, the strike belongs to the other pass, or
            // both endpoints are more than 48 blocks from the camera.
            if (strikeBudget <= 0 || mesh.full() || p.technique() < 0 || p.technique() >= ARTS.length
                    || !ARTS[p.technique()].isWanderingAttack() || (pass == 0) != (p.owner() == mc.player.getId())
                    || Math.min(camera.distanceToSqr(p.start()), camera.distanceToSqr(p.end())) > 48.0D * 48.0D) continue;
            // Only STRIKE (travelling) and BURST are drawn.
            boolean burst = p.mode() == CultivationVisualPayload.BURST; if (!burst && p.mode() != CultivationVisualPayload.STRIKE) continue;
            // Age and lifetime come from the visuals clock plus the partial tick; strikes not yet
            // born or already expired are skipped.
            double age = now - v.born(), life = v.expires() - v.born(); if (age < 0 || age >= life) continue;
            TechniqueDefinition art = ARTS[p.technique()];
            // Travel runs from 0 to 1 over the 9 ticks after the technique's preparation time; for
            // example, with a preparation of 4 and an age of 8.5, travel is 0.5.
            double travel = Math.clamp((age - TechniqueChoreography.preparation(art)) / 9.0D, 0.0D, 1.0D);
            // The ease-out curve 1-(1-t)² puts a strike at travel 0.5 already 75% of the way
            // along, while bursts stay at their start point.
            Vec3 center = burst ? p.start() : p.start().lerp(p.end(), 1.0D - Math.pow(1.0D - travel, 2.0D));
            // Alpha ramps in over the first two ticks (age 0 gives 1/3) and out over the last
            // eight, then is scaled by the near-camera fade.
            double alpha = Math.min(1.0D, (age + 1.0D) / 3.0D) * Math.min(1.0D, (life - age) / 8.0D)
                    * wanderingAttackOpacity(camera.distanceToSqr(center), burst);
            if (alpha < .003D) continue;
            CultivationAuraSculpture.drawWanderingAttack(mesh, center, p.end().subtract(p.start()), age,
                    burst ? age / life : travel, alpha, art == TechniqueDefinition.FIREFLY_FIST, burst, reduced);
            strikeBudget--;
        }
        // Recorded before any aura is drawn so lastQuads can later subtract the strike share.
        lastCombatQuads = mesh.quads();
        for (int pass = 0; showAura && pass < 3; pass++) for (AbstractClientPlayer p : mc.level.players()) {
            // Pass 0 draws the local player, pass 1 nearby players, pass 2 the farther ones.
            boolean own = p == mc.player; double distance = p.distanceToSqr(camera);
            // Pass 0 takes only the local player, pass 1 others within 16 blocks and pass 2 the
            // rest. Anyone beyond 32 blocks, ineligible or outside the frustum is skipped; the
            // bounding box is inflated by 5 blocks because the aura reaches past it.
            if ((pass == 0) != own || (!own && (pass == 1) != (distance < 16.0D * 16.0D))
                    || budget <= 0 || mesh.full() || distance > 32.0D * 32.0D || !eligible(p)
                    || !event.getFrustum().isVisible(p.getBoundingBox().inflate(5.0D))) continue;
            ClientKiAuraState.Entry state = ClientKiAuraState.get(p.getUUID(), p.getId(), mc.level.dimension().location());
            // Only profiles flagged MEDITATING and not HIDDEN are drawn.
            if (state == null || !state.packet().profile().flag(KiAuraProfile.MEDITATING)
                    || state.packet().profile().flag(KiAuraProfile.HIDDEN)) continue;
            // The budget is spent only after every check has passed; first-person applies only to
            // the local player's own view.
            boolean first = own && mc.options.getCameraType().isFirstPerson(); budget--; lastRenderedPlayers++;
            Vec3 pos = p.getPosition(partial);
            // The distance term is 1 within 24 blocks and falls to 0 at 32; for example, 28 blocks
            // gives 0.5.
            double fade = ClientKiAuraState.fade(state, partial) * ClientKiAuraState.emergence(state, partial)
                * Math.clamp((32.0D - Math.sqrt(distance)) / 8.0D, 0.0D, 1.0D);
            // The low 16 bits of the UUID, divided by 617, give a stable per-player seed between 0
            // and about 106.2.
            double seed = (p.getUUID().getLeastSignificantBits() & 0xffffL) / 617.0D;
            draw(mesh, pos.x, pos.y, pos.z, time, seed, state.packet().profile(), fade,
                reduced || distance > 16.0D * 16.0D || (!own && lastRenderedPlayers > 1), minimal, first, p.getYRot());
        }
        lastQuads = mesh.quads() - lastCombatQuads;
        // The three batches are flushed in this order: sculpture, then detail, then art.
        buffers.endBatch(CultivationRenderTypes.AURA_SCULPTURE);
        buffers.endBatch(CultivationRenderTypes.AURA_DETAIL);
        buffers.endBatch(CultivationRenderTypes.AURA_ART);
        } finally { pose.popPose(); }
    }

    public static void draw(AuraArtMesh mesh, double x, double y, double z, double time, double seed,
            KiAuraProfile profile, double fade, boolean reduced, boolean minimal, boolean first, double yaw) {
        CultivationAuraArt.draw(mesh, x, y, z, time, seed, profile, fade, reduced, minimal, first, yaw);
    }

    /** Fades strikes out smoothly as they come close to the camera. */
    public static double wanderingAttackOpacity(double distanceSquared, boolean burst) {
        // Non-finite distances are hidden rather than risk NaN alpha.
        if (!Double.isFinite(distanceSquared)) return 0.0D;
        // A strike is invisible within 1.5 blocks and fully opaque beyond 3; a burst is invisible
        // within 2 blocks and fully opaque beyond 3.25.
        double clear = burst ? 2.0D : 1.5D, fade = burst ? 1.25D : 1.5D;
        if (distanceSquared <= clear * clear) return 0.0D;
        if (distanceSquared >= (clear + fade) * (clear + fade)) return 1.0D;
        // Smoothstep over the fade band: a strike 2.25 blocks away gives t = 0.5 and an opacity of
        // 0.5.
        double t = (Math.sqrt(distanceSquared) - clear) / fade;
        return t * t * (3.0D - 2.0D * t);
    }
}
