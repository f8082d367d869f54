/*
 * Client screen for browsing the active combat techniques, choosing a comprehension style and
 * asking the server for pavilion actions. Each button sends a TechniqueStudyPayload made of an
 * action code, the shown art's ordinal and a choice. Replies come back through receive, which
 * stores the snapshot and rebuilds the widgets. The static lastArt and lastScroll keep the
 * selection and scroll position across reopenings until reset clears them. Whenever init runs
 * without a snapshot it requests one, so the first open and every art switch each query the server
 * once.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.network.ClientCultivationState;
import com.altarel.eternalcultivation.network.TechniqueStudyPayload;
import com.altarel.eternalcultivation.network.TechniqueStudySnapshot;
import com.altarel.eternalcultivation.technique.TechniqueComprehension;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class TechniqueStudyScreen extends Screen {
    /**
     * Only arts passing isActiveCombatTechnique can be browsed; lastArt is static so the chosen
     * art outlives this screen instance.
     */
    private final List<TechniqueDefinition> arts = Arrays.stream(TechniqueDefinition.values()).filter(TechniqueDefinition::isActiveCombatTechnique).toList(); private static int lastArt;
    private static int lastScroll;
    /**
     * floorMod keeps a remembered index inside the list, e.g. lastArt 7 with 5 arts gives index 2;
     * state stays null until the server answers.
     */
    private int index = Math.floorMod(lastArt, arts.size()); private int x; private int y; private int w; private int h; private int scroll = lastScroll; private int maxScroll; private TechniqueStudySnapshot state;
    public TechniqueStudyScreen() { super(Component.literal("Technique Pavilion")); } public static void reset() { lastScroll = 0; lastArt = 0; }
    public static void open() { Minecraft.getInstance().setScreen(new TechniqueStudyScreen()); }
    /**
     * Snapshots whose technique ordinal differs from the art on display are dropped, such as a
     * late reply for an art the player already left. rebuildWidgets reruns init, which refreshes
     * labels and active flags, and because state is now set it sends no new request.
     */
    public static void receive(TechniqueStudySnapshot value) { if (Minecraft.getInstance().screen instanceof TechniqueStudyScreen screen && screen.arts.get(screen.index).ordinal() == value.technique()) { screen.state = value; screen.rebuildWidgets(); } }
    /**
     * Action codes as used by the buttons: 0 requests a snapshot, 1 previews, 2 picks a style, 3
     * enters the pavilion, 4 returns to the heart.
     */
    private void send(int action, int choice) { lastArt = index; PacketDistributor.sendToServer(new TechniqueStudyPayload(action, arts.get(index).ordinal(), choice)); }
    /**
     * Wraps at both ends, so delta -1 from the first art shows the last. Clearing state disables
     * the style buttons and makes init request the new art's snapshot.
     */
    private void selectArt(int delta) { index = Math.floorMod(index + delta, arts.size()); state = null; lastScroll = 0; scroll = 0; rebuildWidgets(); }
    @Override protected void init() {
        // The panel is at most 440x342 and keeps a 6px margin, centred. Three buttons share w - 32
        // with 8px gaps, e.g. w 440 gives 136 each; button rows sit at base, base + 23 and base +
        // 46.
        CultivationNavigation.remember(CultivationNavigation.Page.PRACTICE); w = Math.min(440, width - 12); h = Math.min(342, height - 12); x = (width - w) / 2; y = (height - h) / 2; int buttonWidth = (w - 32) / 3; int base = y + h - 68;
        addRenderableWidget(Button.builder(Component.literal("< Art"), button -> selectArt(-1)).bounds(x + 8, y + 28, 62, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Art >"), button -> selectArt(1)).bounds(x + w - 70, y + 28, 62, 18).build());
        // "> " marks the style the server reports as current; the "Locked" note is added only for
        // the two alternate styles when the art supports them and the snapshot says they are not
        // unlocked.
        for (int i = 0; i < 3; i++) { int choice = i; String label = (state != null && state.choice() == i ? "> " : "") + TechniqueComprehension.name(i); Button b = addRenderableWidget(Button.builder(Component.literal(label), button -> send(2, choice)).bounds(x + 8 + i * (buttonWidth + 8), base, buttonWidth, 18).build()); b.active = state != null; String tip = !TechniqueComprehension.supports(arts.get(index)) ? "This art only has its Original form." : i == 0 ? "Standard damage and width." : i == 1 ? "+15% base damage; -30% width/radius." : "-20% base damage; +30% width/radius."; if (i > 0 && TechniqueComprehension.supports(arts.get(index)) && state != null && !state.unlocked()) tip += " Locked: " + TechniqueComprehension.requirement(arts.get(index)); b.setTooltip(Tooltip.create(Component.literal(tip))); }
        addRenderableWidget(Button.builder(Component.literal("Enter pavilion"), button -> send(3, 0)).bounds(x + 8, base + 23, buttonWidth, 18).build());
        Button preview = addRenderableWidget(Button.builder(Component.literal("Preview"), button -> { send(1, 0); onClose(); }).bounds(x + 16 + buttonWidth, base + 23, buttonWidth, 18).build());
        // Preview is usable only inside the pavilion and only for a technique the client state
        // says the player knows.
        preview.active = state != null && state.pavilion() && ClientCultivationState.get().hasTechnique(arts.get(index)); preview.setTooltip(Tooltip.create(Component.literal("Cosmetic only: no damage, Ki cost, drops or progress. Reopen cultivation to return here."))); addRenderableWidget(Button.builder(Component.literal("Return to heart"), button -> send(4, 0)).bounds(x + 24 + buttonWidth * 2, base + 23, buttonWidth, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Cultivation"), button2 -> minecraft.setScreen(new CultivationScreen())).bounds(x + 8, base + 46, 90, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), button2 -> onClose()).bounds(x + w - 78, base + 46, 70, 18).build());
        // Only sent while no snapshot is held; this avoids a request loop when receive rebuilds
        // the widgets.
        if (state == null) send(0, 0);
    }
    /**
     * cooldownTicks / 20.0 turns ticks into seconds, e.g. 30 ticks reads 1.5s; the wrap width
     * never drops below 60.
     */
    private List<FormattedCharSequence> details() { TechniqueDefinition art = arts.get(index); String text = art.displayName() + "\n\n" + art.description() + "\n\nBase: " + (int) art.baseDamage() + " damage | " + art.kiCost() + " Ki | " + art.range() + " blocks | " + art.cooldownTicks() / 20.0 + "s cooldown.\n\n"; text += TechniqueComprehension.supports(art) ? TechniqueComprehension.requirement(art) + "\n\nFocused: +15% base damage, -30% width/radius.\nExpansive: -20% base damage, +30% width/radius.\nRange and Ki cost are unchanged." : "This art keeps its Original form; alternate styles are available for Seven Stars Sword Canon, Mountain Cleaving Saber, Azure Dragon Spear Art and Heavenly Demon God Saber."; return font.split(Component.literal(text), Math.max(60, w - 32)); }
    /**
     * Wheel scrolling applies only over the details area, 22px per notch, clamped to 0..maxScroll
     * and remembered in lastScroll.
     */
    @Override public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) { if (mx >= x && mx < x + w && my >= y + 49 && my < y + h - 71) { scroll = Math.clamp(scroll - (int) (vertical * 22), 0, maxScroll); lastScroll = scroll; return true; } return super.mouseScrolled(mx, my, horizontal, vertical); }
    /**
     * Home jumps to the top and End to the bottom; Page Up/Down move by h - 140, but at least 22,
     * e.g. 202px when h is 342.
     */
    @Override public boolean keyPressed(int key, int scan, int modifiers) { if (key != GLFW.GLFW_KEY_PAGE_DOWN && key != GLFW.GLFW_KEY_PAGE_UP && key != GLFW.GLFW_KEY_HOME && key != GLFW.GLFW_KEY_END) return super.keyPressed(key, scan, modifiers); scroll = key == GLFW.GLFW_KEY_HOME ? 0 : key == GLFW.GLFW_KEY_END ? maxScroll : Math.clamp(scroll + (key == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : -1) * Math.max(22, h - 140), 0, maxScroll); lastScroll = scroll; return true; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) {}
    /**
     * At most 4 status lines are shown, so 2 lines reserve 28px above the buttons. maxScroll is
     * the details height at 11px per line minus the visible height and is recomputed each frame.
     * The thumb is track²/(track + maxScroll), at least 8, e.g. track 150 and maxScroll 50 give
     * 112.
     */
    @Override public void render(GuiGraphics g, int mx, int my, float partial) { g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xEE080E12); g.fill(x, y, x + w, y + h, 0xF0192827); g.fill(x + 2, y + 2, x + w - 2, y + 23, 0xFF283D37); g.drawCenteredString(font, title, x + w / 2, y + 8, 0xE5D1A2); g.drawCenteredString(font, (index + 1) + " / " + arts.size(), x + w / 2, y + 33, 0xA4C6B7); List<FormattedCharSequence> status = font.split(Component.literal(state == null ? "Waiting for server..." : state.status()), Math.max(60, w - 24)); int statusHeight = Math.min(status.size(), 4) * 10 + 8; int bottom = y + h - 73 - statusHeight; List<FormattedCharSequence> lines = details(); maxScroll = Math.max(0, lines.size() * 11 - Math.max(1, bottom - y - 53)); scroll = Math.clamp(scroll, 0, maxScroll); g.enableScissor(x + 8, y + 50, x + w - 8, bottom); for (int row = 0; row < lines.size(); row++) g.drawString(font, lines.get(row), x + 12, y + 53 + row * 11 - scroll, 0xD5DFD2, false); g.disableScissor(); if (maxScroll > 0) { int track = Math.max(1, bottom - y - 52), thumb = Math.max(8, track * track / (track + maxScroll)), pos = (track - thumb) * scroll / maxScroll; g.fill(x + w - 8, y + 51, x + w - 5, bottom, 0xFF283D37); g.fill(x + w - 8, y + 51 + pos, x + w - 5, y + 51 + pos + thumb, 0xFF91B9AC); } g.fill(x + 8, bottom + 2, x + w - 8, y + h - 72, 0xFF22362F); for (int row = 0; row < Math.min(4, status.size()); row++) g.drawString(font, status.get(row), x + 12, bottom + 6 + row * 10, 0xE5D1A2, false); super.render(g, mx, my, partial); }
    @Override public boolean isPauseScreen() { return false; }
}
