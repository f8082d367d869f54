/*
 * Client-side sect hall screen that shows one altar's allegiance text, missions and manuals on
 * three tabs, drawn from a server-sent SectPayload kept in state. When a new payload arrives for
 * the same altar position, open swaps it into the existing screen, so the tab, selection and
 * scroll survive. Every change of tab, selection or state calls rebuildWidgets, which re-runs init
 * to lay out buttons for the current tab. Buttons never change state locally; they send numbered
 * SectActionPayload actions and wait for the server to push a new payload. A SectCountdown turns
 * the payload cooldown into live seconds, and render measures the body text as it draws it to
 * bound scrolling.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.progression.SectCombatStyles;
import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.sect.SectActionPayload;
import com.altarel.eternalcultivation.sect.SectContract;
import com.altarel.eternalcultivation.sect.SectCountdown;
import com.altarel.eternalcultivation.sect.SectMission;
import com.altarel.eternalcultivation.sect.SectPayload;
import com.altarel.eternalcultivation.sect.SectService;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SectScreen extends Screen {
    /**
     * Latest payload from the server; open replaces it and it is never edited locally.
     */
    private SectPayload state;
    /**
     * Page index matching the tabs array in init: 0 Allegiance, 1 Missions, 2 Manuals.
     */
    private int tab;
    /**
     * Index into the current tab's list; init wraps it into range before any list lookup.
     */
    private int selected;
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Tick counter driving the refresh request every 100 ticks.
     */
    private int ticks;
    private int bodyScroll;
    /**
     * Measured in render from the drawn text height, so mouseScrolled clamps against the previous
     * frame's value.
     */
    private int maxBodyScroll;
    /**
     * Set by the first pledge click; a second click sends the oath.
     */
    private boolean confirming;
    private boolean oathPending;
    private long oathRequestedAt;
    private final SectCountdown countdown = new SectCountdown();
    private Button missionButton;
    /**
     * Cooldown seconds seen on the previous tick, used to detect the moment it reaches zero.
     */
    private int lastCooldown;

    private SectScreen(SectPayload state) {
        super(Component.literal("Sect Hall"));
        this.state = state;
        // Seeds the countdown from the payload's cooldown at the current time, so cooldown()
        // counts down between payloads.
        countdown.update(state.cooldown(), Util.getMillis());
        lastCooldown = cooldown();
    }

    /** Refreshes the open screen in place when it shows the same altar; otherwise opens a new one. */
    public static void open(SectPayload state) {
        Minecraft mc = Minecraft.getInstance();
        // Only the same altar position reuses the screen; any other altar opens a fresh screen
        // with default tab and selection.
        if (mc.screen instanceof SectScreen screen && screen.state.pos().equals(state.pos())) {
            screen.state = state;
            screen.countdown.update(state.cooldown(), Util.getMillis());
            // A non-zero player path means the oath is resolved, so pledge confirmation and the
            // waiting flag are cleared.
            if (state.playerPath() != 0) {
                screen.confirming = false;
                screen.oathPending = false;
            }
            screen.rebuildWidgets();
        } else {
            mc.setScreen(new SectScreen(state));
        }
    }

    private CultivationPath path() {
        return CultivationPath.byId(state.altarPath());
    }

    private boolean member() {
        return state.playerPath() == state.altarPath();
    }

    /**
     * Rebuilt on every call from the payload, keeping its order, so selected indexes the same
     * mission only while the payload list is unchanged.
     */
    private List<SectContract> missions() {
        return state.contracts().stream().filter(m -> m.path() == path()).toList();
    }

    private int cooldown() {
        return countdown.seconds(Util.getMillis());
    }

    private boolean active(SectContract mission) {
        return state.active() != null && state.active().id().equals(mission.id());
    }

    /**
     * Only non-repeatable missions that were claimed count as completed; a repeatable mission
     * never does.
     */
    private boolean completed(SectContract mission) {
        return !mission.repeatable() && state.claimed().contains(mission.id());
    }

    /** Recomputes whether the selected mission can be accepted or claimed right now. */
    private void updateMissionButton() {
        // Runs every tick from tick as well as from init, so the button enables itself when the
        // cooldown expires without a rebuild.
        if (missionButton == null || tab != 1 || missions().isEmpty()) return;
        SectContract mission = missions().get(selected);
        // Members only, not completed, realm high enough; then an active mission is claimable once
        // progress reaches target, while any other needs no active mission and zero cooldown.
        missionButton.active = member()
            && !completed(mission)
            && state.realm() >= mission.realm()
            && (active(mission) ? state.progress() >= mission.target() : state.active() == null && cooldown() == 0);
    }

    private List<TechniqueDefinition> manuals() {
        // Ascending by required realm index; the sort is stable, so equal realms keep enum order.
        return Arrays.stream(TechniqueDefinition.values())
            .filter(t -> !t.isMemoryInheritance() && t.path() == path())
            .sorted(Comparator.comparingInt(t -> t.requiredRealm().index())).toList();
    }

    @Override
    protected void init() {
        // Cleared first so the missions-only button from an earlier layout is never updated on
        // other tabs.
        missionButton = null;
        // Panel is at most 400 by 268 and keeps an 8-pixel margin on each side in smaller windows.
        w = Math.min(400, width - 16); h = Math.min(268, height - 16);
        x = (width - w) / 2; y = (height - h) / 2;
        // With w = 400, third = 125: tab buttons start at x+10, x+135 and x+260, each 123 wide
        // with a 2-pixel gap.
        int third = (w - 24) / 3;
        String[] tabs = {"Allegiance", "Missions", "Manuals"};
        for (int i = 0; i < tabs.length; i++) {
            int page = i;
            // Switching tab restarts selection and drops any pending oath confirmation.
            button(tabs[i], x + 10 + i * third, y + 40, third - 2, () -> { tab = page; selected = 0; confirming = false; rebuildWidgets(); });
        }
        button("Close", x + w - 64, y + h - 26, 54, this::onClose);

        if (tab == 0) {
            if (state.playerPath() == 0)
                button(oathPending ? "Waiting for server..." : confirming ? "Confirm permanent oath" : "Pledge " + path().displayName,
                    x + 10, y + h - 52, w - 20, () -> {
                        // Two-step pledge: the first click only relabels; the second sends action
                        // 1 with the altar path and disables the button until a reply or the
                        // ten-second timeout in tick.
                        if (confirming) { oathPending = true; oathRequestedAt = Util.getMillis(); send(1, state.altarPath()); rebuildWidgets(); }
                        else { confirming = true; rebuildWidgets(); }
                    }).active = !oathPending;
            // The allegiance tab has no list, so no arrows or list actions.
            return;
        }

        int count = tab == 1 ? missions().size() : manuals().size();
        if (count == 0) return;
        // Wraps a stale index, e.g. 5 with three entries becomes 2.
        selected = Math.floorMod(selected, count);
        // Previous wraps 0 to count - 1; next wraps count - 1 back to 0.
        button("<", x + 10, y + h - 26, 28, () -> { selected = Math.floorMod(selected - 1, count); rebuildWidgets(); });
        button(">", x + 44, y + h - 26, 28, () -> { selected = (selected + 1) % count; rebuildWidgets(); });
        if (tab == 1) {
            SectContract mission = missions().get(selected);
            boolean active = active(mission);
            // active is captured at build time: the click sends action 3 to claim if the mission
            // was active, else 2 to accept, with the mission id.
            missionButton = button(completed(mission) ? "Completed" : active ? "Claim reward" : "Accept mission",
                x + 10, y + h - 52, (w - 24) / 2, () -> PacketDistributor.sendToServer(new SectActionPayload(state.pos(), active ? 3 : 2, 0, mission.id())));
            updateMissionButton();
            Button cancel = button("Abandon active mission", x + 12 + (w - 24) / 2, y + h - 52, (w - 24) / 2, () -> send(4, 0));
            // Enabled only for members whose payload mission index is non-negative.
            cancel.active = member() && state.mission() >= 0;
        } else {
            TechniqueDefinition manual = manuals().get(selected);
            Button buy = button("Purchase manual: " + SectService.manualCost(manual) + " merit", x + 10, y + h - 52, w - 20, () -> send(5, manual.ordinal()));
            // learned is a bitmask; buying requires the manual's bit to be clear, plus realm,
            // merit and completed-mission thresholds.
            buy.active = member() && state.realm() >= manual.requiredRealm().index()
                && state.merit() >= SectService.manualCost(manual)
                && state.completed() >= SectService.requiredMissions(manual)
                && (state.learned() & manual.bit()) == 0L;
        }
    }

    private Button button(String label, int x, int y, int width, Runnable action) {
        // Every button resets body scroll to the top before its action; all buttons are 20 pixels
        // high.
        return addRenderableWidget(Button.builder(Component.literal(label), b -> { bodyScroll = 0; action.run(); }).bounds(x, y, width, 20).build());
    }

    private void send(int action, int value) { PacketDistributor.sendToServer(new SectActionPayload(state.pos(), action, value)); }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Only scrolls over the body text area; each wheel unit moves 15 pixels, upward wheel
        // reducing the offset, clamped to zero and maxBodyScroll.
        if (mouseX >= x && mouseX <= x + w && mouseY >= y + 65 && mouseY < y + h - 54) {
            bodyScroll = Math.clamp(bodyScroll - (int) (vertical * 15.0), 0, maxBodyScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public void tick() {
        // Closes once the player is gone or more than 6 blocks from the altar centre (36 is 6
        // squared).
        if (minecraft.player == null || minecraft.player.distanceToSqr(state.pos().getCenter()) > 36) { onClose(); return; }
        if (oathPending && Util.getMillis() - oathRequestedAt >= 10_000L) {
            // Stop waiting for an oath reply after ten seconds and request a fresh state.
            oathPending = false;
            send(0, 0); rebuildWidgets();
        }
        // Refresh periodically and when the cooldown runs out, but not while an oath awaits confirmation.
        int remaining = cooldown();
        // The second condition fires once, on the tick the cooldown goes from positive to zero.
        if ((++ticks % 100 == 0 || lastCooldown > 0 && remaining == 0) && !confirming) send(0, 0);
        lastCooldown = remaining;
        updateMissionButton();
    }

    /**
     * Left empty; the panel fill in render is the only backdrop.
     */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Any path other than ORTHODOX gets the second accent colour and the second sect title.
        int accent = path() == CultivationPath.ORTHODOX ? 0xFF74D6CA : 0xFFE27888;
        g.fill(x, y, x + w, y + h, 0xFA171923);
        g.renderOutline(x, y, w, h, accent);
        g.drawCenteredString(font, path() == CultivationPath.ORTHODOX ? "AZURE CLOUD SECT" : "CRIMSON ECLIPSE SECT", x + w / 2, y + 9, accent);
        g.drawCenteredString(font, CultivationPath.byId(state.playerPath()).displayName + " | " + state.merit() + " merit | "
            + state.completed() + " missions", x + w / 2, y + 25, 0xC8CBD5);

        // Clips body text to the area between the tab row and the bottom buttons; text starts 69
        // pixels down, shifted up by the scroll.
        g.enableScissor(x + 8, y + 66, x + w - 8, y + h - 57);
        int line = y + 69 - bodyScroll;
        if (tab == 0) {
            line = paragraph(g, path() == CultivationPath.ORTHODOX
                ? "Discipline, protection and harmony. Serve the Azure Cloud Sect and inherit its jade scriptures."
                : "Ambition, conquest and forbidden refinement. Prove yourself to the Crimson Eclipse Sect and earn its abyssal scriptures.", line, accent);
            line = paragraph(g, "Choose carefully: an oath is permanent. You cannot learn or use the opposing path's martial arts or passive bonuses.", line + 6, 0xEBC9A1);
            line = paragraph(g, SectCombatStyles.description(path()), line + 6, 0xBDC4D3);
            // Unsworn players, members (finite or repeating mission wording) and opposing
            // disciples each get a different closing paragraph.
            line = paragraph(g, state.playerPath() == 0
                ? "Existing learned arts are preserved, but opposing arts become sealed after your oath. The sect grants one starter manual."
                : member() ? state.finite()
                    ? "Complete one-time chapter trials by submitting advanced items. Submissions are consumed. Spend merit on manuals; claim at any altar of your sect."
                    : "Accept one mission at a time. Earn personal merit and exchange it for realm-appropriate manuals. Return to any altar of your sect to claim."
                : "This sect will not teach an opposing disciple. Visit your own sect altar.", line + 6, 0xBDC4D3);
        } else if (tab == 1 && !missions().isEmpty()) {
            SectContract mission = missions().get(selected);
            line = paragraph(g, mission.title(), line, accent);
            line = paragraph(g, mission.description(), line + 5, 0xEEEEEE);
            line = paragraph(g, "Requires " + CultivationRealm.byIndex(mission.realm()).displayName() + " | Reward: " + mission.reward() + " merit + " + mission.reward() * 3 + " XP", line + 5, 0xD5C994);
            // Completion outranks progress on this mission, which outranks naming another active
            // mission.
            String progress = completed(mission) ? "Completed permanently - cannot be repeated."
                : active(mission) ? "Progress: " + Math.min(state.progress(), mission.target()) + " / " + mission.target()
                : state.active() != null ? "Active: " + state.active().title() : "No active mission";
            line = paragraph(g, progress, line + 5, 0xBDC4D3);
            // A running cooldown message takes precedence over the mission's usage hint.
            line = paragraph(g, cooldown() > 0 ? "Next mission available in " + cooldown() + " seconds."
                : !mission.repeatable() ? "One-time submission. Keep the required items in your inventory; claiming consumes them."
                : mission.kind() == SectMission.Kind.DELIVERY
                    ? "Claiming consumes the required items from your inventory."
                    : "Only your own actions count. Mission progress starts on acceptance.", line + 5, 0xBDC4D3);
        } else if (tab == 2 && !manuals().isEmpty()) {
            TechniqueDefinition manual = manuals().get(selected);
            line = paragraph(g, manual.displayName(), line, accent);
            line = paragraph(g, manual.effectSummary(), line + 5, 0xEEEEEE);
            line = paragraph(g, "Requires " + manual.requiredRealm().displayName() + " and "
                + SectService.requiredMissions(manual) + " completed sect missions.", line + 5, 0xD5C994);
            line = paragraph(g, (state.learned() & manual.bit()) != 0
                ? "Already learned." : "Right-click the purchased manual to learn it. Books found elsewhere have the same path restriction.", line + 5, 0xBDC4D3);
        }
        g.disableScissor();
        // Unscrolled content bottom minus the visible bottom; content ending at y+300 with h = 268
        // gives 300 - 209 = 91.
        maxBodyScroll = Math.max(0, line + bodyScroll - (y + h - 59));
        // Keeps the offset valid when content shrinks after a tab or payload change.
        bodyScroll = Math.min(bodyScroll, maxBodyScroll);
        if (maxBodyScroll > 0) {
            // The track spans y+67 to y+h-59, which is h-126 pixels; with h = 268 the 12-pixel
            // thumb moves from y+67 at the top to y+197 at the maximum.
            int track = h - 126;
            g.fill(x + w - 6, y + 67, x + w - 4, y + h - 59, 0xFF343A48);
            int thumb = y + 67 + (track - 12) * bodyScroll / Math.max(1, maxBodyScroll);
            g.fill(x + w - 6, thumb, x + w - 4, thumb + 12, accent);
        }
        if (tab > 0) {
            // One-based position in the current list, shown only on the list tabs.
            g.drawString(font, (selected + 1) + "/" + (tab == 1 ? missions().size() : manuals().size()), x + 80, y + h - 20, 0xBDC4D3, false);
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    private int paragraph(GuiGraphics g, String text, int atY, int color) {
        // Wraps each paragraph to the panel width minus 24, drawing 10 pixels per line, and
        // returns the y just below the last line for the next paragraph.
        for (FormattedCharSequence line : font.split(Component.literal(text), w - 24)) {
            g.drawString(font, line, x + 12, atY, color, false); atY += 10;
        }
        return atY;
    }
}
