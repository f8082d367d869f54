/*
 * Shows the player's cultivation status in a centered panel sized to the window, in a compact or a
 * full layout. Each init recomputes the geometry, adds the navigation and action buttons, and
 * sends a CultivationActionPayload with code 0 to the server. Each tick relabels the meditation
 * button from ClientCultivationState. Each render draws the panel, then the overview for the
 * chosen layout, then the widgets on top. Figures come from the client-side CultivationData plus
 * bonuses read through InnerWorldScreen's static accessors, and the public static text helpers
 * format them.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.client.guide.CodexGuide;
import com.altarel.eternalcultivation.client.innerworld.InnerWorldScreen;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.innerworld.InnerWorldAction;
import com.altarel.eternalcultivation.innerworld.InnerWorldSnapshot;
import com.altarel.eternalcultivation.network.ClientCultivationState;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CultivationScreen extends Screen {

    /**
     * Geometry and layout mode are recomputed on every init, which Minecraft also runs on resize,
     * and both button placement and every render pass read them.
     */
    private int panelWidth;
    private int panelHeight;
    private int left;
    private int top;
    private boolean compact;
    /**
     * Kept so tick can swap its label between Meditate and Stop.
     */
    private Button meditationButton;

    public CultivationScreen() {
        super(Component.translatable("screen.eternal_cultivation.title"));
    }

    @Override
    protected void init() {
        super.init();
        CultivationNavigation.remember(CultivationNavigation.Page.STATUS);
        // The panel width is clamped to 300..520 against the window minus 12, e.g. a 400-wide
        // window gives min(520, 388) = 388. A 250-wide window gives 300 at first, which the next
        // cap cuts to 246.
        panelWidth = Math.max(300, Math.min(520, width - 12));
        panelHeight = Math.max(220, Math.min(342, height - 12));
        panelWidth = Math.min(panelWidth, width - 4);
        panelHeight = Math.min(panelHeight, height - 4);
        // Integer division centers the panel, so an odd leftover pixel goes to the right or bottom
        // side.
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        // The full layout needs room for the realm path column that starts 330 px in, so any panel
        // narrower than 470 or shorter than 326 switches to the compact text block.
        compact = panelWidth < 470 || panelHeight < 326;

        addButtons();
        // Action code 0 is sent each time the screen initializes.
        PacketDistributor.sendToServer(new CultivationActionPayload(0));
    }

    private void addButtons() {
        addRenderableWidget(Button.builder(Component.literal("Guide"), b -> CodexGuide.open(this))
                .bounds(left + 5, top + 5, 45, 18)
                .build());

        // This button only sends an all-zero InnerWorldAction to the server and does not change
        // screens locally.
        addRenderableWidget(Button.builder(Component.literal("Inner World"), b -> PacketDistributor.sendToServer(new InnerWorldAction(0, 0, 0)))
                .bounds(left + panelWidth - 85, top + 5, 80, 18)
                .build());

        // Four equal buttons share the width inside 16 px margins with 4 px gaps. At panelWidth
        // 520 the area is 488 and each button is (488 - 12) / 4 = 119, so the last one ends
        // exactly 16 px from the right edge.
        int buttonY = top + panelHeight - 29;
        int spacing = 4;
        int buttonAreaWidth = panelWidth - 32;
        int buttonWidth = (buttonAreaWidth - spacing * 3) / 4;
        meditationButton = addRenderableWidget(Button.builder(Component.literal("Meditate"), b -> sendAction(1))
                .bounds(left + 16, buttonY, buttonWidth, 20)
                .build());
        // This screen is passed as the parent of the sub-screens opened here.
        addRenderableWidget(Button.builder(Component.literal("Techniques"), b -> minecraft.setScreen(new TechniqueLibraryScreen(this)))
                .bounds(left + 16 + buttonWidth + spacing, buttonY, buttonWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("HUD"), b -> minecraft.setScreen(new CultivationHudScreen(this)))
                .bounds(left + 16 + (buttonWidth + spacing) * 2, buttonY, buttonWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + 16 + (buttonWidth + spacing) * 3, buttonY, buttonWidth, 20)
                .build());
    }

    /**
     * Only the action code changes between calls, and the meditate button uses code 1.
     */
    private static void sendAction(int action) {
        PacketDistributor.sendToServer(new CultivationActionPayload(action));
    }

    @Override
    public void tick() {
        super.tick();
        CultivationData data = ClientCultivationState.get();
        // The label is read from client state every tick, so it follows server updates without any
        // local toggling.
        meditationButton.setMessage(Component.literal(data.meditating() ? "Stop" : "Meditate"));
    }

    /**
     * Left empty so the default dimmed backdrop is not drawn and the world stays visible around
     * the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderPanel(graphics);
        CultivationData data = ClientCultivationState.get();
        if (compact) {
            renderCompactOverview(graphics, data);
        } else {
            renderFullOverview(graphics, data);
            renderRealmPath(graphics, data);
        }
        // Widgets are drawn last so the buttons sit above the panel fills.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPanel(GuiGraphics graphics) {
        // A two-pixel outer frame, then the body, a 28 px header band and a one-pixel line under
        // it, with the title centered in the header.
        graphics.fill(left - 2, top - 2, left + panelWidth + 2, top + panelHeight + 2, 0xA0000000);
        graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xEF151823);
        graphics.fill(left + 1, top + 1, left + panelWidth - 1, top + 28, 0xF5252B3D);
        graphics.fill(left + 1, top + 28, left + panelWidth - 1, top + 29, 0xFFE0B85C);
        graphics.drawCenteredString(font, title, left + panelWidth / 2, top + 10, 0xFFF1D58A);
    }

    private void renderFullOverview(GuiGraphics graphics, CultivationData data) {
        int x = left + 20;
        int y = top + 40;
        // The fixed 285 px bars end before the realm path divider at 330 px.
        int barWidth = 285;

        graphics.drawString(font, Component.literal(data.realm().displayName()), x, y, 0xFFF2CF73, false);
        graphics.drawString(font, Component.literal("Stage " + data.stage() + " / 9"), x, y + 15, 0xFFD8DCE8, false);
        graphics.drawString(font, Component.literal(data.realm().description()), x, y + 30, 0xFF9CA4B8, false);

        drawLabel(graphics, "Cultivation", x, y + 54);
        drawBar(graphics, x, y + 67, barWidth, 12, data.progressFraction(), 0xFF9F6EF2);
        graphics.drawString(font, Component.literal(data.cultivation() + " / " + data.cultivationRequired()), x + 3, y + 69, 0xFFFFFFFF, false);

        drawLabel(graphics, "Ki", x, y + 88);
        // A zero maximum would divide to NaN, so it shows an empty bar instead. Otherwise, e.g.,
        // 50 / 200 fills a quarter.
        double kiFraction = data.maxKi() == 0 ? 0.0D : (double) data.ki() / (double) data.maxKi();
        drawBar(graphics, x, y + 101, barWidth, 12, kiFraction, 0xFF4FA7E8);
        graphics.drawString(font, Component.literal(data.ki() + " / " + data.maxKi()), x + 3, y + 103, 0xFFFFFFFF, false);

        int statsY = y + 125;
        graphics.drawString(font, Component.literal(statsHeading()), x, statsY, 0xFFF1D58A, false);
        int firstRowY = statsY + 14;
        drawStat(graphics, "Cultivation rate", cultivationRate(data) + " / sec", x, firstRowY, 0xFFE4E8F0);
        drawStat(graphics, "Ki regeneration", data.kiRegenerationPerSecond() + " / sec", x, firstRowY + 12, 0xFFE4E8F0);
        drawStat(graphics, "Maximum Ki", Integer.toString(data.maxKi()), x, firstRowY + 24, 0xFF8FCBF0);
        drawStat(graphics, "Maximum health", healthBonusText(data), x, firstRowY + 36, 0xFF8FD19E);
        drawStat(graphics, "Attack damage", attackBonusText(data), x, firstRowY + 48, 0xFFF09A8F);
        drawStat(graphics, "Damage reduction", reductionText(data), x, firstRowY + 60, 0xFF8FB8F0);
        drawStat(graphics, "Techniques / Ki cost", techniqueText(), x, firstRowY + 72, 0xFFD0B7F4);
        drawStat(graphics, "Heart armor / tough.", "+" + InnerWorldScreen.armorBonus() + " / +" + InnerWorldScreen.toughnessBonus(), x, firstRowY + 84, 0xFF8FD19E);

        // The status line sits 48 px above the panel bottom, clear of the button row at 29 px.
        renderBreakthroughStatus(graphics, data, x, top + panelHeight - 48);
    }

    private void renderCompactOverview(GuiGraphics graphics, CultivationData data) {
        int x = left + 16;
        int y = top + 37;
        // The bars span the panel minus margins, and the stats are packed into four lines with
        // short labels.
        int barWidth = panelWidth - 32;
        graphics.drawString(font, Component.literal(data.realm().displayName()), x, y, 0xFFF2CF73, false);
        graphics.drawString(font, Component.literal("Stage " + data.stage() + " / 9"), x, y + 14, 0xFFD8DCE8, false);
        drawLabel(graphics, "Cultivation", x, y + 34);
        drawBar(graphics, x, y + 46, barWidth, 11, data.progressFraction(), 0xFF9F6EF2);
        graphics.drawString(font, Component.literal(data.cultivation() + " / " + data.cultivationRequired()), x + 3, y + 47, 0xFFFFFFFF, false);
        drawLabel(graphics, "Ki", x, y + 64);
        double kiFraction = data.maxKi() == 0 ? 0.0D : (double) data.ki() / (double) data.maxKi();
        drawBar(graphics, x, y + 76, barWidth, 11, kiFraction, 0xFF4FA7E8);
        graphics.drawString(font, Component.literal(data.ki() + " / " + data.maxKi()), x + 3, y + 77, 0xFFFFFFFF, false);
        int statsY = y + 90;
        graphics.drawString(font, "Rate " + cultivationRate(data) + "/s   Ki regen " + data.kiRegenerationPerSecond() + "/s", x, statsY, 0xFFE4E8F0, false);
        graphics.drawString(font, "Max Ki " + data.maxKi() + "   HP " + healthBonusText(data), x, statsY + 11, 0xFF8FD19E, false);
        graphics.drawString(font, "ATK " + attackBonusText(data) + "   DR " + reductionText(data), x, statsY + 22, 0xFFF09A8F, false);
        graphics.drawString(font, "Heart: " + techniqueText() + " | Armor +" + InnerWorldScreen.armorBonus() + "/+" + InnerWorldScreen.toughnessBonus(), x, statsY + 33, 0xFFD0B7F4, false);
        renderBreakthroughStatus(graphics, data, x, top + panelHeight - 48);
    }

    /**
     * The checks run in order and each returns early. An owed offering hides all other status,
     * nothing shows below stage 9, and the last realm gets its own message.
     */
    private void renderBreakthroughStatus(GuiGraphics graphics, CultivationData data, int x, int y) {
        InnerWorldSnapshot heart = InnerWorldScreen.state;
        // Worldheart offerings have to keep pace with the overall stage count
        if (heart != null && heart.paid() <= data.realmIndex() * 9 + data.stage() - 1 && heart.paid() < 98) {
            graphics.drawString(font, "Worldheart offering needed — open Inner World", x, y, 0xFFF0B36A, false);
            return;
        }
        if (data.stage() < 9) {
            return;
        }
        if (data.realmIndex() >= CultivationRealm.MARTIAL_GOD.index()) {
            graphics.drawString(font, Component.literal("Final peak reached — Martial God Realm"), x, y, 0xFFF2CF73, false);
            return;
        }
        // The pill name is the next realm's display name with " Realm" removed, e.g. "X Realm"
        // yields "X Breakthrough Pill".
        String pillName = data.realm().next().displayName().replace(" Realm", "") + " Breakthrough Pill";
        String status = data.cultivation() >= data.cultivationRequired()
                ? "Ready: consume a " + pillName
                : "Realm peak: fill cultivation, then consume a " + pillName;
        graphics.drawString(font, Component.literal(status), x, y, 0xFFF0B36A, false);
    }

    public static String statsHeading() { return ClientCultivationState.immortalBody() ? "Stats + Worldheart / Immortal Body" : "Cultivation stats + Worldheart"; }
    /**
     * The bonus uses integer math that truncates: base 30 with a growth bonus of 15 gives 30 + 450
     * / 100 = 34.
     */
    public static int cultivationRate(CultivationData data) { int base = data.cultivationPerSecond(); return base + base * InnerWorldScreen.growthBonus() / 100; }
    /**
     * Locale.ROOT keeps the decimal point fixed regardless of the player's locale settings.
     */
    public static String techniqueText() { return "+" + String.format(Locale.ROOT, "%.1f", InnerWorldScreen.techniquePercent()) + "% / -" + InnerWorldScreen.costReduction() + "% Ki"; }
    /**
     * The flat part adds 400 with Immortal Body plus the inner world bonus and is left off when
     * zero, e.g. 20% with a flat 400 prints "+20% / +400".
     */
    public static String healthBonusText(CultivationData data) { int flat = (ClientCultivationState.immortalBody() ? 400 : 0) + InnerWorldScreen.healthBonus(); return "+" + data.healthBonusPercent() + "%" + (flat > 0 ? " / +" + flat : ""); }
    public static String attackBonusText(CultivationData data) { return "+" + data.attackBonusPercent() + "%" + (ClientCultivationState.immortalBody() ? " / +100" : ""); }
    /**
     * With Immortal Body the remaining damage share is scaled by 0.05. A reduction of 40 becomes
     * 100 - 60 * 0.05 = 97.0%, while without it the plain "40%" is shown.
     */
    public static String reductionText(CultivationData data) { return ClientCultivationState.immortalBody() ? String.format(Locale.ROOT, "%.1f%%", 100.0D - (100 - data.damageReductionPercent()) * 0.05D) : data.damageReductionPercent() + "%"; }
    private void renderRealmPath(GuiGraphics graphics, CultivationData data) {
        int dividerX = left + 330;
        // The vertical divider spans from below the header to 40 px above the bottom, leaving the
        // button row clear.
        graphics.fill(dividerX, top + 38, dividerX + 1, top + panelHeight - 40, 0xFF3C4255);

        int x = dividerX + 15;
        int y = top + 40;
        graphics.drawString(font, Component.literal("Realm Path"), x, y, 0xFFF1D58A, false);

        int rowY = y + 18;
        // Each realm in declaration order gets an 18 px row. Comparing its index with the player's
        // marks it as current, passed or ahead by prefix and color.
        for (CultivationRealm realm : CultivationRealm.values()) {
            boolean current = realm.index() == data.realmIndex();
            int color = current ? 0xFFF2CF73 : realm.index() < data.realmIndex() ? 0xFF86C998 : 0xFF7F8799;
            String prefix = current ? "▶ " : realm.index() < data.realmIndex() ? "✓ " : "• ";
            graphics.drawString(font, Component.literal(prefix + realm.displayName()), x, rowY, color, false);
            rowY += 18;
        }
    }

    private void drawStat(GuiGraphics graphics, String label, String value, int x, int y, int valueColor) {
        graphics.drawString(font, Component.literal(label), x, y, 0xFFB4BAC9, false);
        // Values are aligned at a fixed 166 px column, so a longer label can run into its value.
        graphics.drawString(font, Component.literal(value), x + 166, y, valueColor, false);
    }

    private void drawLabel(GuiGraphics graphics, String text, int x, int y) {
        graphics.drawString(font, Component.literal(text), x, y, 0xFFD8DCE8, false);
    }

    private static void drawBar(GuiGraphics graphics, int x, int y, int width, int height, double fraction, int fillColor) {
        // Clamping keeps an overfull or negative fraction inside the frame. With width 285 and
        // fraction 0.5 the fill is (int) (283 * 0.5) = 141 px inside a one-pixel inset.
        double clamped = Math.clamp(fraction, 0.0D, 1.0D);
        graphics.fill(x, y, x + width, y + height, 0xFF303647);
        graphics.fill(x + 1, y + 1, x + 1 + (int) ((width - 2) * clamped), y + height - 1, fillColor);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
