/*
 * Shows a sect NPC's dialog, with sidebar tabs, a scrollable body and one action, all taken from a
 * server payload. open either closes the matching screen or opens a new one for the sent page.
 * Tabs and Refresh ask the server for a page with activate false, and the action button sends the
 * current page with activate true. Each reply arrives as a new payload that replaces the whole
 * screen. init wraps the body into lines; render clips them and draws a proportional scrollbar
 * from the same scroll offset.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.sect.SectNpcActionPayload;
import com.altarel.eternalcultivation.sect.SectNpcPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SectNpcScreen extends Screen {
    private final SectNpcPayload data;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private int left, panelWidth, sidebar, bodyX, bodyTop, bodyBottom, scroll;
    public SectNpcScreen(SectNpcPayload data) { super(Component.literal(data.title())); this.data = data; }

    public static void open(SectNpcPayload data) {
        Minecraft game = Minecraft.getInstance();
        if (data.page() == -1) {
            // Page -1 is a close signal honoured only when the current screen belongs to the same
            // NPC, so a close for a different NPC leaves this screen open.
            if (game.screen instanceof SectNpcScreen screen && screen.data.npc().equals(data.npc())) {
                game.setScreen(null);
            }
        } else if (data.page() >= 0 && data.page() <= 4) {
            game.setScreen(new SectNpcScreen(data));
        }
    }
    @Override protected void init() {
        panelWidth = Math.min(520, width - 12);
        left = (width - panelWidth) / 2;
        sidebar = Math.min(124, panelWidth / 3);
        bodyX = left + sidebar + 16;
        // The body runs from y 53 to height - 62, 8 px above the action button at height - 54.
        bodyTop = 53;
        bodyBottom = height - 62;
        lines.clear();
        String[] tabs = {"Sect services", "Sparring", "Formations", "Alchemy", "Sect leader"};
        // Leaders get a fifth tab, Sect leader; everyone else sees the first four.
        for (int i = 0; i < (data.leader() ? 5 : 4); i++) {
            // The copy is needed because the lambda can only capture an effectively final value.
            int page = i;
            Button tab = addRenderableWidget(Button.builder(Component.literal(tabs[i]), b -> send(page, false)).bounds(left + 8, bodyTop + i * 24, sidebar - 4, 20).build());
            // The tab for the page being shown is disabled, which marks it as selected.
            tab.active = page != data.page();
        }
        // A blank line separates paragraphs in the body; each paragraph wraps to the body width
        // and is followed by an empty spacer line.
        for (String paragraph : data.body().split("\n\n")) {
            lines.addAll(font.split(Component.literal(paragraph), panelWidth - sidebar - 34));
            lines.add(FormattedCharSequence.EMPTY);
        }
        scroll = Math.clamp(scroll, 0, maxScroll());
        // The button disables itself before sending, so one click sends one activation until a new
        // payload rebuilds the screen.
        Button action = addRenderableWidget(Button.builder(Component.literal(data.action()), b -> { b.active = false; send(data.page(), true); }).bounds(left + 8, height - 54, panelWidth - 16, 20).build());
        action.active = data.enabled();
        addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> send(data.page(), false)).bounds(left + 8, height - 29, (panelWidth - 20) / 2, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).bounds(left + 12 + (panelWidth - 20) / 2, height - 29, (panelWidth - 20) / 2, 20).build());
    }
    private void send(int page, boolean activate) { PacketDistributor.sendToServer(new SectNpcActionPayload(data.npc(), page, activate)); }
    @Override public void renderBackground(GuiGraphics g, int x, int y, float partial) {}
    @Override public void render(GuiGraphics g, int x, int y, float partial) {
        // Path 2 selects the red demonic palette; any other value selects the teal orthodox one.
        int accent = data.path() == 2 ? 0xECA8A1 : 0x8ADACD;
        g.fill(0, 0, width, height, 0xA0000000);
        g.fill(left, 5, left + panelWidth, height - 5, data.path() == 2 ? 0xF526151E : 0xF5142430);
        g.fill(left + 7, 8, left + panelWidth - 7, 10, 0xFF000000 | accent);
        g.drawCenteredString(font, font.plainSubstrByWidth(data.title(), panelWidth - 20), width / 2, 17, accent);
        g.drawCenteredString(font, (data.path() == 2 ? "DEMONIC" : "ORTHODOX") + "  |  Merit: " + data.merit(), width / 2, 33, 0xE4CF99);
        g.enableScissor(bodyX - 2, bodyTop, left + panelWidth - 8, bodyBottom);
        int at = bodyTop - scroll;
        for (FormattedCharSequence line : lines) { g.drawString(font, line, bodyX, at, 0xE3E3DA); at += 11; }
        g.disableScissor();
        int visible = bodyBottom - bodyTop, total = lines.size() * 11;
        // The scrollbar appears only when text overflows, which also keeps total - visible above
        // zero for the division below.
        if (total > visible && visible > 0) {
            // The thumb size is visible²/total, at least 8 px, and its position maps scroll
            // 0..total-visible onto the track; e.g. visible 200, total 400 gives thumb 100, and
            // scroll 100 puts it at bodyTop + 50.
            int thumb = Math.max(8, visible * visible / total), top = bodyTop + scroll * (visible - thumb) / (total - visible);
            g.fill(left + panelWidth - 6, bodyTop, left + panelWidth - 4, bodyBottom, 0xFF344047);
            g.fill(left + panelWidth - 6, top, left + panelWidth - 4, top + thumb, 0xFF000000 | accent);
        }
        super.render(g, x, y, partial);
    }
    /** How far the wrapped text can scroll, 11 px a line, past the visible body. */
    private int maxScroll() { return Math.max(0, lines.size() * 11 - (bodyBottom - bodyTop)); }
    /**
     * Same step as the hunt screen: 22 px per notch, clamped to maxScroll, which equals total -
     * visible from render.
     */
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { scroll = Math.clamp(scroll - (int) (vertical * 22), 0, maxScroll()); return true; }
    @Override public boolean isPauseScreen() { return false; }
}
