/*
 * Client screen for the linked personal treasury: shows balance, lotus count and daily rate, and
 * offers deposit, shop and per-tier stone withdrawal buttons. Each button sends a numeric id to
 * the server-side menu, which acts on it. The nested Registration class binds this screen and the
 * exchange screen to their menu types on the client mod event bus.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.source.SourceExchangeMenu;
import com.altarel.eternalcultivation.source.SourceStoneText;
import com.altarel.eternalcultivation.source.SourceTreasuryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Linked personal treasury screen: deposits, stone withdrawals and access to the shop. */
public final class SourceTreasuryScreen extends AbstractContainerScreen<SourceTreasuryMenu> {
    public SourceTreasuryScreen(SourceTreasuryMenu menu, Inventory inventory,
                                Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 208;
        inventoryLabelY = 114;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(Button.builder(Component.literal("Deposit stones"), b -> send(0))
                .bounds(leftPos + 8, topPos + 87, 82, 20).build());
        // Id 20 asks the menu to open the shop; the exchange screen opens when the server presents
        // its menu.
        addRenderableWidget(Button.builder(Component.literal("Open shop"), b -> send(20))
                .bounds(leftPos + 94, topPos + 87, 74, 20).build());
        for (int tier = 0; tier < 4; tier++) {
            int t = tier;
            // Ids 1 to 4 withdraw from tiers 0 to 3, and Shift adds 10 when pressed. Tier 2 with
            // Shift sends 2 + 1 + 10 = 13.
            addRenderableWidget(Button.builder(Component.literal("−"), b -> send(
                            t + 1 + (hasShiftDown() ? 10 : 0)))
                    .bounds(leftPos + 8 + tier * 41, topPos + 62, 36, 20)
                    .tooltip(Tooltip.create(conversionTooltip(t))).build());
        }
    }

    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Joins the conversion lines with newlines, adding a separator only once something has already
     * been appended so the text has no leading blank line.
     */
    private static Component conversionTooltip(int tier) {
        MutableComponent component = Component.empty();
        for (Component line : SourceStoneText.conversion(tier)) {
            if (!component.getSiblings().isEmpty()) component.append("\n");
            component.append(line);
        }
        return component.append("\nWithdraw 1. Hold Shift for up to 64.");
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
        for (int tier = 0; tier < 4; tier++) {
            // The hover box spans 22 by 18 pixels around each stone icon drawn in renderBg at x 18
            // + tier * 41, y 44.
            if (mouseX >= leftPos + 16 + tier * 41 && mouseX < leftPos + 38 + tier * 41
                    && mouseY >= topPos + 43 && mouseY < topPos + 61) {
                g.renderComponentTooltip(font, SourceStoneText.conversion(tier), mouseX, mouseY);
            }
        }
        // Hovering the balance line shows the amount formatted with false, while the label uses
        // true.
        if (mouseX >= leftPos + 8 && mouseX < leftPos + 168
                && mouseY >= topPos + 24 && mouseY < topPos + 35) {
            g.renderTooltip(font, SourceStoneText.format(menu.balance(), false)
                    .append(" Source Stones"), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        g.fill(x - 2, y - 2, x + 178, y + 210, 0xFF897455);
        g.fill(x, y, x + 176, y + 208, 0xFF18252A);
        g.fill(x + 5, y + 20, x + 171, y + 111, 0xFF22383C);
        for (Slot slot : menu.slots) {
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17,
                    0xFF718582);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF102126);
        }
        // Tier icons use STONES indices 0 to 3, matching the four withdraw buttons.
        for (int tier = 0; tier < 4; tier++) {
            g.renderItem(new ItemStack(SourceContent.STONES.get(tier).get()),
                    x + 18 + tier * 41, y + 44);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 7, 0xE5CF99, false);
        g.drawString(font, Component.literal("Balance: ")
                .append(SourceStoneText.format(menu.balance(), true)), 8, 25, 0xA9ECC6, false);
        // The lotus count is always shown against a fixed maximum of 5.
        g.drawString(font, menu.plants() + "/5 lotuses • " + menu.rate() + " green/day",
                8, 35, 0xBDCDCE, false);
        g.drawString(font, "Inventory", 8, 114, 0xBDCDCE, false);
    }

    /**
     * Runs only on the client and on the mod bus, where menu-screen registration events are fired.
     */
    @EventBusSubscriber(modid = "eternal_cultivation", bus = EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void screens(RegisterMenuScreensEvent event) {
            // The factories cast to the concrete menu classes that these screens need.
            event.register(SourceContent.MENU.get(),
                    (menu, inventory, title) -> new SourceTreasuryScreen(
                            (SourceTreasuryMenu) menu, inventory, title));
            event.register(SourceContent.EXCHANGE_MENU.get(),
                    (menu, inventory, title) -> new SourceExchangeScreen(
                            (SourceExchangeMenu) menu, inventory, title));
        }
    }
}
