/*
 * A client screen that shows one guardian hunt's status, lore and rules from a server payload and
 * lets the player switch guardians or act on the hunt. open builds it only for a selected index
 * from 0 to 3. init lays out four tab buttons, wraps every paragraph into the shared lines list at
 * the panel width, and picks one action button from the stage. The tab and action buttons send an
 * action payload back to the server. render draws the lines in a clipped body offset by scroll,
 * and mouseScrolled keeps scroll between 0 and maxScroll.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.sect.GuardianHuntActionPayload;
import com.altarel.eternalcultivation.sect.GuardianHuntPayload;
import com.altarel.eternalcultivation.sect.GuardianHuntService;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GuardianHuntScreen extends Screen {
    /**
     * Server snapshot the screen reads from; nothing here updates it, so new data needs a new
     * screen built through open.
     */
    private final GuardianHuntPayload data;
    /**
     * Wrapped text rows, each drawn 11 px tall, rebuilt by every init call.
     */
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private int left;
    private int panelWidth;
    /**
     * Pixel offset into the wrapped text, kept between 0 and maxScroll so the body never scrolls
     * past its last line.
     */
    private int scroll;

    public GuardianHuntScreen(GuardianHuntPayload data) {
        super(Component.literal("The Four Guardian Covenants"));
        this.data = data;
    }

    public static void open(GuardianHuntPayload data) {
        // Any other index opens nothing, because the tabs cover indices 0 to 3 and init looks up
        // GuardianKind with selected minus 1.
        if (data.selected() >= 0 && data.selected() <= 3) Minecraft.getInstance().setScreen(new GuardianHuntScreen(data));
    }

    /**
     * Needs path equal to sect, and realm at least 8 for tabs 0 and 1 or at least 9 for tabs 2 and
     * 3. Tab 0 has no prior covenant. Other tabs pass if their own stage is already above 0, or if
     * the slot of the previous tab reads 3. Example: selected 2 shifts by 2, so stages 12 (binary
     * 1100) gives (12 >> 2) & 3 = 3 and passes.
     */
    private boolean allowed() {
        // Each guardian's stage occupies two bits of stages(); 3 means completed
        return data.path() == data.sect() && data.realm() >= (data.selected() <= 1 ? 8 : 9)
                && (data.selected() == 0 || data.stage() > 0 || (data.stages() >> ((data.selected() - 1) * 2) & 3) == 3);
    }

    @Override
    protected void init() {
        // Caps the panel at 440 px and leaves 10 px per side on narrow windows; width 300 gives
        // panelWidth 280 and left 10.
        panelWidth = Math.min(440, width - 20);
        left = (width - panelWidth) / 2;
        // init runs again on resize, so the old rows must go before the paragraphs are added
        // again.
        lines.clear();
        String[] tabs = {"Qilin", "Phoenix", "Dragon", "Xuanwu"};
        // At full width (440 - 20) / 4 = 105, and each button is 3 px narrower, which leaves a gap
        // between tabs.
        int tabWidth = (panelWidth - 20) / 4;
        for (int i = 0; i < 4; i++) {
            // Copies i into a local the click lambda can capture.
            int tab = i;
            // A tab click sends action 0 with that tab's index instead of changing data locally.
            Button b = addRenderableWidget(Button.builder(Component.literal(tabs[i]), button -> send(tab, 0))
                    .bounds(left + 10 + i * tabWidth, 43, tabWidth - 3, 20).build());
            // The tab already shown is greyed out.
            b.active = i != data.selected();
        }
        // Stage 0, and any value outside 1 to 3, falls to the not-accepted text.
        String status = switch (data.stage()) {
            case 1 -> "Accepted: defeat this sanctum's guardian.";
            case 2 -> "Guardian defeated: submit one trophy.";
            case 3 -> "Completed. Extra trophies can be traded for replacement imprints, without repeat quest XP.";
            default -> "One-time hunt. Accept BEFORE defeating the guardian.";
        };
        paragraph(status);
        paragraph("The Shattering broke the celestial meridian into four separated aspects: life, renewal, flow and stability. Your sect needs all four covenants in that order to bind a whole Dao again. Orthodox and Demonic cultivators follow the same journey through their own master.");
        if (data.selected() == 0) {
            paragraph("The Jadeflame Covenant / Martial Supreme. Find a Jadeflame Spring in new Shattered Meridian chunks. Its Qilin guards 25 buckets of finite Primordial Jade Essence.");
            paragraph("First restore life: the Qilin's imprint lets your master trace Cinder Heaven. Submit its heart, accept the Phoenix hunt, then craft and use a Cinder Heaven Seal. Each later realm also requires its own crafted seal.");
            paragraph("Watch the golden charge lane, sidestep after its heading locks, and punish a wall stagger with cultivation attacks for 30% bonus damage before armour. It circles between attacks; its breath stops tracking before it fires.");
            paragraph("Return one Jadeflame Heart to a master of your own sect for 4 Celestial Beast Imprints and 500 XP. Qualifying accepted hunters receive personal hearts; see the contribution rules below.");
            paragraph("In the modpack, use a Rotary Condensentrator to turn Jade Essence into vapour, then combine the vapour with solid antimatter in an Antiprotonic Nucleosynthesizer for matter-rich crystals. Celestial Beast Imprints join the three other imprints in the Four Guardians Seal.");
        } else {
            // Tab 0 is handled above, so tabs 1 to 3 map to kind ids 0 to 2.
            GuardianKind k = GuardianKind.byId(data.selected() - 1);
            // A kind whose realm is 8 is labelled Martial Supreme; any other realm is labelled
            // Martial Sovereign.
            paragraph(k.name + " / " + (k.realm == 8 ? "Martial Supreme" : "Martial Sovereign") + ". Complete the " + GuardianHuntService.previousName(k) + " covenant, then accept this hunt. Craft and use the matching realm seal to enter " + ModDimensions.guardianName(k) + ". Use an Explorer's Compass THERE to find a " + k.sanctum + ".");
            paragraph(switch (k) {
                case PHOENIX -> "Second, restore renewal. Life alone cannot heal the Shattering: the Phoenix's flame must rekindle the broken meridian. Its Heartfeather reveals the lost flow leading to the Azure Expanse.";
                case DRAGON -> "Third, restore flow. The rekindled meridian has no current. The Dragon's pearl carries the tides between worlds; its covenant reveals the Blackstone Reaches and the final anchor.";
                case XUANWU -> "Last, restore stability. Unanchored life, flame and tide would tear the meridian apart again. Xuanwu's shell provides the binding pattern. Unite the four imprints into the Four Guardians Seal for the Genesis Dao blueprint.";
            });
            paragraph(switch (k) {
                case PHOENIX -> "The Phoenix circles at range and skims forward on a wing-powered dash. Sidestep its marked lane and punish the landing recovery; leave cinder circles before they burst. Its low-health rebirth happens once: retreat from the expanding ring.";
                case DRAGON -> "A ranged caster: dodge its tidal roar/breath, sidestep each of three marked water-lance lanes, and leave the five fixed geyser circles before they erupt. Lances lock before firing; geysers do not follow your dodge. Solid cover blocks its spells. It never charges.";
                case XUANWU -> "Devouring Vortex pulls from 18 blocks away, then releases for one second before a heavy 11-block blast. Escape the ring or use solid cover! Jump low shockwaves, dodge its bite and sidestep shell rushes. Rush recovery grants 30% bonus damage before armour; tucked shell guard reduces incoming damage to 25%.";
            });
            // The XP reward rises by 150 per ordinal: ordinal 0 gives 650 and ordinal 2 gives 950.
            paragraph("Return one " + switch (k) { case PHOENIX -> "Phoenix Heartfeather"; case DRAGON -> "Tide Dragon Pearl"; case XUANWU -> "Xuanwu Shell Fragment"; } + " for 4 matching Dao Imprints and " + (650 + k.ordinal() * 150) + " XP. The physical trophy cannot be replicated. Qualifying accepted hunters receive personal trophies; see below.");
        }
        paragraph("Combat rules: use your equipped fist, palm, sword, saber or spear technique. Ordinary swings, arrows, machines and environmental damage cannot hurt guardians. The 28-block ward suppresses flight, mounts and escape teleports until the guardian dies or the encounter ends. Creative/spectator administrators are exempt from the movement lock.");
        paragraph("Cooperative hunts: contribute at least 1% of the guardian's solo maximum health in technique damage, or provide 10 seconds of allied formation support. Stay alive, within 64 blocks and active in the last 30 seconds when it dies. Accept the hunt first. Your trophy waits safely if your inventory is full; make space to receive it. Bystanders earn no free hunt credit.");
        paragraph("Additional contributing fighters increase guardian health by 45% each, capped at six fighters. The current health percentage is preserved. Orange warnings mark danger; the recovery chime signals a 30% damage-opening window. A party wipe resets the guardian. Death grants 90 seconds of grave-recovery grace against that guardian; casting a damaging cultivation attack rejoins the fight.");
        paragraph("Replication (modpack): scan an imprint in a powered Identification Chamber using a Memory Chip. Wait for 100%, move the chip to Chip Storage, then request imprints at the terminal. Matter per imprint: Qilin 16,384; Phoenix 24,576; Tidal 32,768; Xuanwu 40,960. Combine one of each into the Four Guardians Seal, needed at the center of the Genesis Dao blueprint. No Martial God breakthrough is required to complete these hunts.");
        paragraph("Trophies carried for this hunt: " + data.trophies() + ". Each sanctum awakens only once; new hunts require unvisited sanctums.");
        paragraph("Normal seal use returns from a guardian realm to the world where you entered. Keep the seal with you. Travel is disabled during an active guardian encounter. Legacy accepted/completed hunts and existing Shattered Meridian sanctums remain valid.");
        // Maps stage to the action code sent to the server: 0 sends 1, 2 sends 2, 3 sends 3, and
        // stage 1 or anything else sends 0 to refresh.
        int action = data.stage() == 0 ? 1 : data.stage() == 2 ? 2 : data.stage() == 3 ? 3 : 0;
        // Must keep the same stage branches as action so each label matches the code it sends.
        String label = data.stage() == 0 ? "Accept hunt" : data.stage() == 2 ? "Submit trophy" : data.stage() == 3 ? "Trade trophy for imprints" : "Refresh progress";
        // The button disables itself on click, so repeated clicks cannot send the same request
        // twice from this screen.
        Button act = addRenderableWidget(Button.builder(Component.literal(label), b -> { b.active = false; send(data.selected(), action); })
                .bounds(left + 10, height - 34, panelWidth - 96, 20).build());
        // Actions 2 and 3 also need at least one carried trophy; accept and refresh need only
        // allowed.
        act.active = allowed() && (action < 2 || data.trophies() > 0);
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).bounds(left + panelWidth - 78, height - 34, 68, 20).build());
        // Clamps again because a resize changes both the number of lines and the visible height.
        scroll = Math.clamp(scroll, 0, maxScroll());
    }

    /**
     * Wraps 32 px narrower than the panel to fit the 16 px text inset on each side, then adds a
     * blank row as paragraph spacing. font is only ready once init runs.
     */
    private void paragraph(String text) { lines.addAll(font.split(Component.literal(text), panelWidth - 32)); lines.add(FormattedCharSequence.EMPTY); }
    /**
     * Echoes the master from the payload so the server can tie the request to the same master.
     */
    private void send(int selected, int action) { PacketDistributor.sendToServer(new GuardianHuntActionPayload(data.master(), selected, action)); }
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Left empty so the default background is not drawn; render paints its own dim overlay and
     * panel.
     */
    @Override public void renderBackground(GuiGraphics g, int x, int y, float p) { }
    @Override
    public void render(GuiGraphics g, int x, int y, float p) {
        // Colours are ARGB, so the high byte sets alpha and A0 gives a translucent dim.
        g.fill(0, 0, width, height, 0xA0000000);
        g.fill(left, 8, left + panelWidth, height - 8, 0xF5101720);
        g.drawCenteredString(font, title, width / 2, 15, 0xE9C86B);
        g.drawCenteredString(font, allowed() ? "SECT MASTER / GUARDIAN HUNTS" : "Requires oath, realm and previous covenant", width / 2, 29, allowed() ? 0x81DCC9 : 0xEEA493);
        // Clips the text to the body between the tab row and the bottom buttons.
        g.enableScissor(left + 8, 70, left + panelWidth - 8, height - 42);
        int at = 72 - scroll;
        // Draws every row; the scissor hides rows outside the body.
        for (FormattedCharSequence line : lines) { g.drawString(font, line, left + 16, at, 0xE2E6ED); at += 11; }
        g.disableScissor();
        // Uses the same height - 114 as maxScroll, so the thumb reaches the bottom exactly at full
        // scroll.
        int visible = height - 114; int total = lines.size() * 11;
        if (total > visible) {
            // The thumb scales with the visible share and is at least 14 px. Example: visible 300
            // and total 600 give a 150 px thumb, and scroll 150 of 300 puts top at 70 + 150 * 150
            // / 300 = 145.
            int thumb = Math.max(14, visible * visible / total); int top = 70 + scroll * (visible - thumb) / Math.max(1, total - visible);
            g.fill(left + panelWidth - 8, 70, left + panelWidth - 5, height - 44, 0xFF283E46);
            g.fill(left + panelWidth - 8, top, left + panelWidth - 5, top + thumb, 0xFF81DCC9);
        }
        // Called last so the buttons draw on top of the panel.
        super.render(g, x, y, p);
    }

    /** How far the wrapped text can scroll, 11 px a line, past the visible body. */
    private int maxScroll() { return Math.max(0, lines.size() * 11 - (height - 114)); }
    /**
     * One wheel notch (v = 1) moves 22 px, which is two lines, and positive v scrolls toward the
     * top. It returns true so the event counts as handled.
     */
    @Override public boolean mouseScrolled(double x, double y, double h, double v) { scroll = Math.clamp(scroll - (int) (v * 22), 0, maxScroll()); return true; }
}
