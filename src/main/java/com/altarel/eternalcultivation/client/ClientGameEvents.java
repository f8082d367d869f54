/*
 * Client game-bus handlers that, on each tick, advance both player animators, ask the server for a
 * cultivation snapshot whenever a new local player appears, and turn presses of the mod's key
 * mappings into server packets. The render hooks draw the ki and meditation HUD from the synced
 * client state, but only once a server snapshot exists. They also cancel the fire overlay when
 * that state holds a particular technique. The only state is syncRequestedFor, which ties the sync
 * request and the client-side resets to the identity of the current LocalPlayer object.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.client.screen.CultivationHudScreen;
import com.altarel.eternalcultivation.client.screen.CultivationNavigation;
import com.altarel.eternalcultivation.client.screen.TechniqueStudyScreen;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.network.ClientCultivationState;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.network.FormationActionPayload;
import com.altarel.eternalcultivation.network.TechniqueCastPayload;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eternal_cultivation", value = Dist.CLIENT)
public final class ClientGameEvents {
    /**
     * Compared by identity, so any new LocalPlayer instance counts as a different player and
     * triggers a fresh reset and request.
     */
    private static LocalPlayer syncRequestedFor;

    private ClientGameEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientMeditationAnimator.tick(minecraft);
        ClientTechniqueAnimator.tick(minecraft);
        requestInitialCultivationSync(minecraft);

        // Each while loop drains every queued press, so two presses in one tick send two packets.
        // Presses made with no player or with a screen open are consumed and dropped, not kept for
        // later.
        while (ClientKeyMappings.OPEN_FORMATIONS.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) PacketDistributor.sendToServer(new FormationActionPayload(-1));
        }
        while (ClientKeyMappings.OPEN_MENU.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                // This is the same payload requestInitialCultivationSync sends. The navigation
                // screen opens locally right away, without waiting for any reply.
                PacketDistributor.sendToServer(new CultivationActionPayload(0));
                CultivationNavigation.open();
            }
        }
        while (ClientKeyMappings.CAST_FIST.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                // The enum ordinal is the wire value, so reordering TechniqueCategory changes what
                // the server receives.
                PacketDistributor.sendToServer(new TechniqueCastPayload(TechniqueCategory.FIST.ordinal()));
            }
        }
        while (ClientKeyMappings.CAST_PALM.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                PacketDistributor.sendToServer(new TechniqueCastPayload(TechniqueCategory.PALM.ordinal()));
            }
        }
        while (ClientKeyMappings.CAST_WEAPON.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                // The weapon key sends a constant from the payload class in place of a category
                // ordinal.
                PacketDistributor.sendToServer(new TechniqueCastPayload(TechniqueCastPayload.HELD_WEAPON_CATEGORY));
            }
        }
    }

    @SubscribeEvent
    public static void renderCultivationHud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Before the first server snapshot nothing is drawn, so default client data never reaches
        // the HUD. The HUD is also skipped while CultivationHudScreen is the open screen.
        if (minecraft.player == null
                || minecraft.options.hideGui
                || minecraft.screen instanceof CultivationHudScreen
                || !ClientCultivationState.hasServerSnapshot()) {
            return;
        }
        CultivationData data = ClientCultivationState.get();
        GuiGraphics graphics = event.getGuiGraphics();
        var window = minecraft.getWindow();
        int sw = window.getGuiScaledWidth();
        int sh = window.getGuiScaledHeight();
        CultivationHud.ki(graphics, data, sw, sh, false);
        if (data.meditating()) {
            CultivationHud.meditation(graphics, sw, sh, false);
        }
    }

    @SubscribeEvent
    public static void hideFireOverlay(RenderBlockScreenEffectEvent event) {
        // Unlike the HUD, this reads ClientCultivationState without checking hasServerSnapshot.
        if (event.getOverlayType() == RenderBlockScreenEffectEvent.OverlayType.FIRE
                && ClientCultivationState.get().hasTechnique(TechniqueDefinition.CRIMSON_FLAME_QUENCHING_BODY)) {
            event.setCanceled(true);
        }
    }

    private static void requestInitialCultivationSync(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // With no player, the client cultivation state, navigation and study screen are reset
        // once. Clearing syncRequestedFor keeps this from repeating every tick until the next
        // player appears.
        if (player == null) {
            if (syncRequestedFor != null) {
                syncRequestedFor = null;
                ClientCultivationState.reset();
                CultivationNavigation.reset();
                TechniqueStudyScreen.reset();
            }
            return;
        }
        // Stale state is reset before the request, so data from the previous player is not shown
        // while the new snapshot is pending.
        if (syncRequestedFor != player) {
            syncRequestedFor = player;
            ClientCultivationState.reset();
            PacketDistributor.sendToServer(new CultivationActionPayload(0));
        }
    }
}
