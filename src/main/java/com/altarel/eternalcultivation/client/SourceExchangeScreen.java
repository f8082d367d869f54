/*
 * Shows a paged list of Source Exchange offers, four rows per page, with a buy button for each
 * visible row plus a deposit button. Clicks become numeric button ids sent to the server-side
 * menu: 0 deposits, and offer index plus one buys that offer. Visibility, enabled state and
 * tooltips of the buy buttons are recomputed by refresh on each frame from menu.realm() and
 * menu.balance(). This lets server updates to balance or realm show without reopening. Page state
 * lives only in this screen.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.source.SourceExchange;
import com.altarel.eternalcultivation.source.SourceExchangeMenu;
import com.altarel.eternalcultivation.source.SourceStoneText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Screen for cultivation-gated purchases using Source Stone treasury balance. */
public final class SourceExchangeScreen extends AbstractContainerScreen<SourceExchangeMenu> {
    private static final int ROWS = 4;
    private int page;
    /**
     * Buy buttons by row position; refresh maps row i to offer page * ROWS + i.
     */
    private final List<Button> buys = new ArrayList<>();
    private Button previous;
    private Button next;

    public SourceExchangeScreen(SourceExchangeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 300;
        imageHeight = 228;
        inventoryLabelY = 134;
    }

    @Override
    protected void init() {
        super.init();
        // init can run again, for example on resize, and rebuilds its widgets; clearing keeps
        // exactly ROWS buttons here so refresh indexes the current ones.
        buys.clear();
        addRenderableWidget(new SealButton(leftPos + 188, topPos + 204, 104, 18, "Deposit stones",
                b -> send(0)));
        for (int i = 0; i < ROWS; i++) {
            // A per-iteration copy for the lambda. page is read at click time, so on page 1 row 2
            // sends 1 * 4 + 2 + 1 = 7, i.e. offer 6.
            int row = i;
            buys.add(addRenderableWidget(new SealButton(leftPos + 250, topPos + 45 + i * 22, 42, 20, "Buy",
                    b -> send(page * ROWS + row + 1))));
        }
        previous = addRenderableWidget(new SealButton(leftPos + 190, topPos + 183, 32, 18, "<", b -> {
            page--;
            refresh();
        }));
        next = addRenderableWidget(new SealButton(leftPos + 260, topPos + 183, 32, 18, ">", b -> {
            page++;
            refresh();
        }));
        // previous and next must exist before refresh, which sets their active state.
        refresh();
    }

    /**
     * The id reaches the menu on the server through the standard container button click; nothing
     * is sent while there is no game mode, such as before a world connection.
     */
    private void send(int button) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    /**
     * Button with custom flat drawing: gold frame when hovered or focused, muted when idle, grey
     * when inactive.
     */
    private static final class SealButton extends Button {
        SealButton(int x, int y, int width, int height, String label, OnPress action) {
            super(x, y, width, height, Component.literal(label), action, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            boolean hovered = isHoveredOrFocused();
            int frame = active ? hovered ? 0xFFE0B85C : 0xFF897447 : 0xFF3F4655;
            int fill = active ? hovered ? 0xFF34483F : 0xFF25332F : 0xFF1B202C;
            g.fill(x, y, x + width, y + height, frame);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
            // One-pixel highlight strip three pixels inside the top edge.
            g.fill(x + 3, y + 3, x + width - 3, y + 4,
                    active ? 0xFF4C5D4F : 0xFF292E3B);
            // Vertically centres an 8-pixel-high font line; for height 20 the text starts at y +
            // 6.
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + width / 2,
                    y + (height - 8) / 2, active ? 0xFFF1D58A : 0xFF797E8E);
        }
    }

    private void refresh() {
        // Highest page is (size - 1) / ROWS: with 10 offers that is 9 / 4 = 2. With no offers,
        // Java's truncating division gives 0, so the clamp range stays valid.
        page = Math.clamp(page, 0, (SourceExchange.OFFERS.size() - 1) / ROWS);
        previous.active = page > 0;
        // With 10 offers on page 2, (2 + 1) * 4 = 12 is not below 10, so next is disabled.
        next.active = (page + 1) * ROWS < SourceExchange.OFFERS.size();
        for (int i = 0; i < ROWS; i++) {
            int offerIndex = page * ROWS + i;
            Button button = buys.get(i);
            button.visible = offerIndex < SourceExchange.OFFERS.size();
            if (button.visible) {
                SourceExchange.Offer offer = SourceExchange.OFFERS.get(offerIndex);
                // Buying needs both the realm gate and enough balance, while the row label in
                // renderLabels checks only the realm.
                button.active = menu.realm() >= offer.realm() && menu.balance() >= offer.cost();
                button.setTooltip(Tooltip.create(Component.literal("Requires "
                        + CultivationRealm.byIndex(offer.realm()).displayName() + "\nPrice: ")
                        .append(SourceStoneText.format(offer.cost(), false))
                        .append("\nOne bundle per click; inventory space required.")));
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Refreshing every frame keeps button states in step with menu values synced from the
        // server.
        refresh();
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
        for (int i = 0; i < ROWS; i++) {
            int offerIndex = page * ROWS + i;
            if (offerIndex >= SourceExchange.OFFERS.size()) break;
            // The hover band covers the row from its left edge to just before the buy button at x
            // 250, and matches the button's 20-pixel height.
            if (mouseX >= leftPos + 8 && mouseX < leftPos + 246
                    && mouseY >= topPos + 45 + i * 22 && mouseY < topPos + 65 + i * 22) {
                SourceExchange.Offer offer = SourceExchange.OFFERS.get(offerIndex);
                g.renderComponentTooltip(font, List.of(offer.stack().getHoverName(),
                        Component.literal("Bundle: " + offer.count() + " • Price: ")
                                .append(SourceStoneText.format(offer.cost(), false)),
                        Component.literal(CultivationRealm.byIndex(offer.realm()).displayName()
                                + " or higher")), mouseX, mouseY);
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Layered fills: translucent drop shadow, gold border, dark body, header strip and a gold
        // line under the header.
        g.fill(x - 3, y - 3, x + 303, y + 231, 0xD0050810);
        g.fill(x - 1, y - 1, x + 301, y + 229, 0xFF685A3F);
        g.fill(x, y, x + 300, y + 228, 0xFF151823);
        g.fill(x + 1, y + 1, x + 299, y + 28, 0xFF252B3D);
        g.fill(x + 1, y + 28, x + 299, y + 29, 0xFFE0B85C);
        // Draws one L-shaped gold bracket in each of the four corners, with the vertical bar on
        // the outer side of the panel.
        for (int sx : new int[]{0, 1}) for (int sy : new int[]{0, 1}) {
            int cx = x + (sx == 0 ? 3 : 288), cy = y + (sy == 0 ? 3 : 217);
            g.fill(cx, cy, cx + 9, cy + 2, 0xFFAF925A);
            g.fill(cx + (sx == 0 ? 0 : 7), cy, cx + (sx == 0 ? 2 : 9), cy + 9, 0xFFAF925A);
        }
        g.renderItem(new ItemStack(SourceContent.EXCHANGE_ITEM.get()), x + 10, y + 6);
        for (int i = 0; i < ROWS; i++) {
            int index = page * ROWS + i;
            if (index >= SourceExchange.OFFERS.size()) break;
            boolean unlocked = menu.realm() >= SourceExchange.OFFERS.get(index).realm();
            int rowY = y + 44 + i * 22;
            g.fill(x + 6, rowY, x + 294, rowY + 21, i % 2 == 0 ? 0xFF202838 : 0xFF1B2230);
            // Two-pixel marker at the row's left edge: green when the player's realm meets the
            // offer's gate, grey otherwise.
            g.fill(x + 6, rowY, x + 8, rowY + 21, unlocked ? 0xFF709D89 : 0xFF4E4B55);
            g.renderItem(SourceExchange.OFFERS.get(index).stack(), x + 10, rowY + 3);
        }
        g.fill(x + 7, y + 130, x + 293, y + 131, 0xFF514833);
        g.fill(x + 181, y + 138, x + 182, y + 221, 0xFF3B4152);
        // Frames each menu slot with an 18-pixel border around a dark 16-pixel well.
        for (Slot slot : menu.slots) {
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17,
                    y + slot.y + 17, 0xFF535E70);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF111723);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner, unlike the absolute ones
        // in renderBg.
        g.drawCenteredString(font, title, imageWidth / 2, 10, 0xFFF1D58A);
        g.drawString(font, Component.literal("Treasury: ").append(
                        SourceStoneText.format(menu.balance(), true)), 10, 33, 0xFFD8DCE8,
                false);
        for (int i = 0; i < ROWS; i++) {
            int index = page * ROWS + i;
            if (index >= SourceExchange.OFFERS.size()) break;
            SourceExchange.Offer offer = SourceExchange.OFFERS.get(index);
            String item = offer.count() + " × " + offer.stack().getHoverName().getString();
            // Text wider than 160 pixels is cut to 150 pixels plus an ellipsis so it stays clear
            // of the price column at x 198.
            if (font.width(item) > 160) {
                item = font.plainSubstrByWidth(item, 150) + "...";
            }
            String gate = menu.realm() >= offer.realm() ? "Unlocked"
                    : CultivationRealm.byIndex(offer.realm()).displayName();
            if (font.width(gate) > 160) {
                gate = font.plainSubstrByWidth(gate, 150) + "...";
            }
            g.drawString(font, item, 32, 47 + i * 22,
                    menu.realm() >= offer.realm() ? 0xE4E8F0 : 0x9CA4B8, false);
            g.drawString(font, gate, 32, 57 + i * 22,
                    menu.realm() >= offer.realm() ? 0x8FD19E : 0x9CA4B8, false);
            g.drawString(font, SourceStoneText.format(offer.cost(), true), 198, 51 + i * 22,
                    0xE6D39A, false);
        }
        g.drawString(font, "Inventory", 8, 134, 0xF1D58A, false);
        g.drawString(font, "Personal treasury", 188, 139, 0xF1D58A, false);
        int y = 151;
        for (String line : new String[]{"Linked balance.", "Shift-click stones", "to deposit."}) {
            g.drawString(font, line, 188, y, 0x9CA4B8, false);
            y += 10;
        }
        // Page count is the ceiling of size / ROWS: (10 + 3) / 4 = 3. x 241 is midway between the
        // previous button (190 to 222) and the next button (260 to 292).
        g.drawCenteredString(font, (page + 1) + " / "
                + ((SourceExchange.OFFERS.size() + ROWS - 1) / ROWS), 241, 188, 0xE5CF99);
    }
}
