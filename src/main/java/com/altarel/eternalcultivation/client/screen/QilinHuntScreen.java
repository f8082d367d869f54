/*
 * Shows the Qilin hunt briefing and its single quest action from a server payload. init turns the
 * payload into wrapped text lines and picks one action button whose label and action code come
 * from the quest stage. render draws those lines inside a clipped, scrollable body, and
 * mouseScrolled moves the shared scroll offset. The action button sends the master id and action
 * code to the server and disables itself.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.sect.QilinHuntActionPayload;
import com.altarel.eternalcultivation.sect.QilinHuntPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public final class QilinHuntScreen extends Screen {
    private final QilinHuntPayload data;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private int top, left, panelWidth, scroll;

    public QilinHuntScreen(QilinHuntPayload data) { super(Component.literal("The Jadeflame Covenant")); this.data = data; }
    public static void open(QilinHuntPayload data) { Minecraft.getInstance().setScreen(new QilinHuntScreen(data)); }

    @Override
    protected void init() {
        // lines is cleared because init runs again on every resize; without this, the text would
        // be appended twice.
        panelWidth = Math.min(410, width - 24); left = (width - panelWidth) / 2; top = 24; lines.clear();
        // Stages 1 to 3 map to accepted, guardian defeated and completed; any other value,
        // including 0, shows the introductory requirement.
        String status = switch (data.stage()) { case 1 -> "Accepted: defeat a spring guardian."; case 2 -> "Guardian defeated: return one Jadeflame Heart."; case 3 -> "Completed. You may trade another heart for replacement imprints; this grants no additional quest reward."; default -> "A one-time hunt for cultivators of Martial Supreme Realm or higher."; };
        // Each paragraph wraps to panelWidth - 28 and gets an empty line as a spacer; the heart
        // count is fixed at init and only changes when a new payload reopens the screen.
        for (String paragraph : List.of(status,
                "Find a Jadeflame Spring in new Shattered Meridian chunks. Its Qilin guards a sealed pool of Primordial Jade Essence. Accept this hunt BEFORE defeating the guardian.",
                "Defeat the guardian, collect its guaranteed Jadeflame Heart, and bring one back to a master of your sect. Nearby hunters share kill credit, but each turn-in requires its own heart.",
                "Reward: 4 Celestial Beast Imprints. In Dimensional Cultivation, scan one imprint into a Memory Chip, then place the chip in Chip Storage. Combine the four guardians' imprints into the seal used by the Genesis Dao blueprint.",
                "The spring holds 25 buckets. In the modpack, renew an acquired sample with consumed Yin-Yang catalysts in a Dissolution Chamber, vaporize it in the Rotary Condensentrator, then combine the vapor with solid antimatter in an Antiprotonic Nucleosynthesizer for matter crystals.",
                "Current hearts in inventory: " + data.hearts() + ".")) { lines.addAll(font.split(Component.literal(paragraph), panelWidth - 28)); lines.add(FormattedCharSequence.EMPTY); }
        // The action needs the player's path to equal the sect and a realm of at least 8; render
        // repeats the same test for its banner.
        boolean allowed = data.playerPath() == data.sect() && data.realm() >= 8;
        // Stage 0 gives Accept, 2 gives Submit, 3 gives Trade; stage 1 and unknown stages fall
        // back to Refresh.
        String label = data.stage() == 0 ? "Accept hunt" : data.stage() == 2 ? "Submit heart" : data.stage() == 3 ? "Trade heart for imprints" : "Refresh progress";
        // The action codes follow the same order as the labels: stage 0 → 1, 2 → 2, 3 → 3,
        // anything else → 0 (refresh).
        int action = data.stage() == 0 ? 1 : data.stage() == 2 ? 2 : data.stage() == 3 ? 3 : 0;
        Button act = addRenderableWidget(Button.builder(Component.literal(label), button -> {
            // Stays disabled after one click until init rebuilds the widgets, so repeated clicks
            // send no duplicate packets.
            button.active = false;
            PacketDistributor.sendToServer(new QilinHuntActionPayload(data.master(), action)); }).bounds(left + 8, height - 42, panelWidth - 90, 20).build());
        // Stages 2 and 3 hand in a heart, so they also need hearts > 0; e.g. stage 2 with 0 hearts
        // leaves the button inactive even when allowed.
        act.active = allowed && ((data.stage() != 2 && data.stage() != 3) || data.hearts() > 0);
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).bounds(left + panelWidth - 76, height - 42, 68, 20).build());
        // The offset is re-clamped because a resize changes both the line count and the visible
        // height.
        scroll = Math.clamp(scroll, 0, maxScroll());
    }

    @Override public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partial) {}
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partial) {
        gui.fill(0, 0, width, height, 0x80000000); gui.fill(left, top, left + panelWidth, height - 12, 0xF5101720);
        gui.drawCenteredString(font, title, width / 2, top + 10, 0xE9C86B);
        boolean allowed = data.playerPath() == data.sect() && data.realm() >= 8;
        gui.drawCenteredString(font, allowed ? "SECT MASTER / GUARDIAN HUNT" : "Requires your sect oath + Martial Supreme", width / 2, top + 26, allowed ? 0x81DCC9 : 0xEEA493);
        // The clip runs from top + 44 to height - 52, so scrolled text stays clear of the buttons
        // at height - 42.
        gui.enableScissor(left + 8, top + 44, left + panelWidth - 8, height - 52);
        int y = top + 46 - scroll;
        for (FormattedCharSequence line : lines) { gui.drawString(font, line, left + 14, y, 0xE2E6ED); y += 11; }
        gui.disableScissor(); super.render(gui, mouseX, mouseY, partial);
    }
    /** How far the wrapped text can scroll, 11 px a line, past the visible body. */
    private int maxScroll() { return Math.max(0, lines.size() * 11 - (height - top - 102)); }
    /**
     * One wheel notch (vertical 1.0) moves 22 px, two lines; a positive value scrolls up. E.g.
     * height 300 and 30 lines give a limit of 330 - 174 = 156. Returning true consumes the event.
     */
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { scroll = Math.clamp(scroll - (int) (vertical * 22), 0, maxScroll()); return true; }
    @Override public boolean isPauseScreen() { return false; }
}
