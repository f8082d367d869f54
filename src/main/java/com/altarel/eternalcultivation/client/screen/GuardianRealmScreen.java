/*
 * Shows the guardian realms a player can travel to, using one travel-destinations payload received
 * when the screen opens. init builds one button per GuardianKind, plus a return button and a close
 * button. A kind's button is enabled only when its bit in the payload's unlocked mask is set.
 * Clicking a kind or the return button sends a RealmTravelPayload with one id and closes the
 * screen at once.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.world.ModDimensions;
import com.altarel.eternalcultivation.world.RealmDestinationsPayload;
import com.altarel.eternalcultivation.world.RealmTravelPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GuardianRealmScreen extends Screen {
    private final RealmDestinationsPayload data;
    private int left, top, panel;

    public GuardianRealmScreen(RealmDestinationsPayload data) {
        super(Component.literal("The Guardian Realms"));
        this.data = data;
    }
    public static void open(RealmDestinationsPayload data) { Minecraft.getInstance().setScreen(new GuardianRealmScreen(data)); }

    @Override
    protected void init() {
        // The panel is at most 350 px wide and keeps 8 px margins on narrow windows; e.g. width
        // 300 gives panel 284 and left 8. top centres a 210 px block but never rises above 4.
        panel = Math.min(350, width - 16);
        left = (width - panel) / 2;
        top = Math.max(4, (height - 210) / 2);
        for (GuardianKind kind : GuardianKind.values()) {
            // Each kind owns the bit at its ordinal; with mask 0b101 the kinds with ordinals 0 and
            // 2 are enabled and ordinal 1 shows [Locked].
            boolean unlocked = (data.unlocked() & (1 << kind.ordinal())) != 0;
            // Labels count from 2 (ordinal + 2), after Qilin in the heading order; rows sit 29 px
            // apart starting at top + 57.
            Button b = addRenderableWidget(Button.builder(Component.literal((kind.ordinal() + 2) + ". " + ModDimensions.guardianName(kind) + (unlocked ? "" : " [Locked]")),
                    button -> choose(kind.ordinal())).bounds(left + 12, top + 57 + kind.ordinal() * 29, panel - 24, 22).build());
            b.active = unlocked;
            // The switch expression has no default, so it compiles only while these three
            // constants are all of GuardianKind, and ordinals run 0 to 2.
            String requirement = switch (kind) {
                case PHOENIX -> "First complete the Qilin covenant.";
                case DRAGON -> "First complete the Phoenix covenant.";
                case XUANWU -> "First complete the Dragon covenant.";
            };
            b.setTooltip(Tooltip.create(Component.literal("Accept the " + kind.name + " hunt from your sect master. " + requirement)));
        }
        // Id 3 is one past the highest kind ordinal, so a return request never matches a realm id.
        Button back = addRenderableWidget(Button.builder(Component.literal("Return to previous world"), b -> choose(3))
                .bounds(left + 12, top + 148, panel - 24, 22).build());
        back.active = data.canReturn();
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).bounds(left + panel / 2 - 35, top + 180, 70, 20).build());
    }
    /**
     * Sends the choice and closes immediately without waiting for any reply.
     */
    private void choose(int id) { PacketDistributor.sendToServer(new RealmTravelPayload(id)); onClose(); }
    /**
     * Left empty because render paints its own translucent overlay and panel.
     */
    @Override public void renderBackground(GuiGraphics g, int x, int y, float partial) {}
    @Override public void render(GuiGraphics g, int x, int y, float partial) {
        g.fill(0, 0, width, height, 0xA0000000);
        g.fill(left, top, left + panel, top + 208, 0xF5101720);
        g.drawCenteredString(font, title, width / 2, top + 10, 0xEDCD83);
        g.drawCenteredString(font, "Qilin > Phoenix > Dragon > Xuanwu", width / 2, top + 27, 0xA9D8D1);
        g.drawCenteredString(font, "Normal use: Shattered Meridian / return", width / 2, top + 41, 0xB7BBC2);
        super.render(g, x, y, partial);
    }
    @Override public boolean isPauseScreen() { return false; }
}
