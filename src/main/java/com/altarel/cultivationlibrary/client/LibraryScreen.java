/*
 * Client screen for the library menu: it draws a plain panel with slot frames, and shows each
 * library entry's count as read from the menu rather than from the item stack. Every edit in the
 * search box sends a LibrarySearch packet with the menu's container id, so the search runs on the
 * server. The arrow buttons send menu button clicks 0 and 1, and the page label reads the menu's
 * page and page count.
 */
package com.altarel.cultivationlibrary.client;

import com.altarel.cultivationlibrary.CultivationLibrary;
import com.altarel.cultivationlibrary.LibraryMenu;
import com.altarel.cultivationlibrary.LibrarySearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eternal_cultivation", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LibraryScreen extends AbstractContainerScreen<LibraryMenu> {
    /**
     * Null until the first init; init reads it so that rebuilding the widgets keeps the typed
     * text.
     */
    private EditBox search;

    public LibraryScreen(LibraryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The panel is 258 pixels tall to fit the search row, the entry grid, the page row and the
        // player inventory, whose label is moved down to y 164.
        this.imageWidth = 176;
        this.imageHeight = 258;
        this.inventoryLabelY = 164;
    }

    /**
     * Runs on the mod event bus on the client only, linking the library menu type to this screen.
     */
    @SubscribeEvent
    public static void register(RegisterMenuScreensEvent event) {
        event.register(CultivationLibrary.MENU.get(), (menu, inv, title) -> new LibraryScreen(menu, inv, title));
    }

    @Override
    protected void init() {
        // init runs again on every rebuild, such as a window resize, so the old text is read
        // before a new box replaces the field.
        String previousSearch = search == null ? "" : search.getValue();
        super.init();
        search = new EditBox(font, leftPos + 8, topPos + 19, 160, 16, Component.translatable("library.search"));
        search.setMaxLength(64);
        search.setHint(Component.translatable("library.search"));
        // The value is restored before the responder is set, so restoring the text sends no search
        // packet.
        search.setValue(previousSearch);
        search.setResponder(text -> PacketDistributor.sendToServer(new LibrarySearch(menu.containerId, text)));
        addRenderableWidget(search);

        // The click does nothing; the button only shows the help tooltip on hover.
        addRenderableWidget(Button.builder(Component.literal("?"), b -> { })
            .bounds(leftPos + 155, topPos + 3, 13, 14)
            .tooltip(Tooltip.create(Component.translatable("library.help")))
            .build());
        // Button id 0 goes back a page and id 1 goes forward; the server applies the change and
        // the page label follows the menu.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
            .bounds(leftPos + 8, topPos + 146, 20, 16).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1))
            .bounds(leftPos + 148, topPos + 146, 20, 16).build());
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF183B35);
        g.fill(leftPos + 3, topPos + 3, leftPos + imageWidth - 3, topPos + imageHeight - 3, 0xFFC6C6C6);
        // Each slot gets an 18 by 18 bevel: a dark square, a light square shifted one pixel that
        // leaves a dark top and left edge, then a grey 16 by 16 center that leaves a light bottom
        // and right edge.
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x - 1;
            int y = topPos + slot.y - 1;
            g.fill(x, y, x + 18, y + 18, 0xFF37312B);
            g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFeeeeee);
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8b8b8b);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        // Pages are shown from 1, and Math.max keeps an empty result at "1 / 1" instead of "1 /
        // 0".
        String text = (menu.page() + 1) + " / " + Math.max(1, menu.pages());
        // Label coordinates are relative to the panel, so y 150 lines the text up with the arrow
        // buttons at 146.
        g.drawString(font, text, (imageWidth - font.width(text)) / 2, 150, 0xFF183B35, false);
    }

    @Override
    protected void renderSlotContents(GuiGraphics g, ItemStack stack, Slot slot, String countText) {
        // Slots below VISIBLE show library entries, whose counts come from the menu
        if (slot.index < LibraryMenu.VISIBLE && menu.count(slot.index) > 1) {
            int count = menu.count(slot.index);
            // Locale.ROOT keeps a dot as the decimal mark; for example 1234 becomes "1.2k" and 999
            // stays "999". Counts of 0 or 1 keep the normal stack text.
            countText = count >= 1000 ? String.format(java.util.Locale.ROOT, "%.1fk", count / 1000.0) : Integer.toString(count);
        }
        super.renderSlotContents(g, stack, slot, countText);
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        ArrayList<Component> lines = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        // Only library slots get the extra line, and they get it even when the count is 1, which
        // draws no number on the slot.
        if (hoveredSlot != null && hoveredSlot.index < LibraryMenu.VISIBLE) {
            lines.add(Component.translatable("library.tooltip.count", menu.count(hoveredSlot.index)).withStyle(ChatFormatting.AQUA));
        }
        return lines;
    }

    @Override
    public void render(GuiGraphics g, int x, int y, float partialTick) {
        super.render(g, x, y, partialTick);
        // Draws the hovered-slot tooltip after the widgets and slots so that it appears on top of
        // them.
        renderTooltip(g, x, y);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key 256 is Escape, so it still closes the screen. Any other key goes to a focused search
        // box, and canConsumeInput also swallows keys the box ignores, such as the inventory key,
        // so typing does not close the screen.
        if (search.isFocused() && keyCode != 256) {
            return search.keyPressed(keyCode, scanCode, modifiers) || search.canConsumeInput();
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
