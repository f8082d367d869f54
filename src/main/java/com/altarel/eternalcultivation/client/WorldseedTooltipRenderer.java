/*
 * Custom tooltip part for a Worldseed that shows an attunement label above a progress bar. The bar
 * fills in proportion to seconds / total from the WorldseedProgressTooltip record, and both the
 * text and bar colours change once the seed is attuned.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.innerworld.WorldseedProgressTooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

public record WorldseedTooltipRenderer(WorldseedProgressTooltip progress)
        implements ClientTooltipComponent {
    private String label() {
        return progress.attuned() ? "Attuned — ready to offer"
                : "Attunement: " + progress.seconds() + " / " + progress.total() + " sec";
    }

    @Override
    public int getHeight() {
        // 23 pixels fit a text line, the bar from y + 12 to y + 19, and a small gap below.
        return 23;
    }

    @Override
    public int getWidth(Font font) {
        // At least 160 pixels wide, growing to fit the label plus 4 pixels.
        return Math.max(160, font.width(label()) + 4);
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        int width = getWidth(font);
        // Multiplying before dividing keeps integer precision. At width 160, 30 of 120 seconds
        // gives 158 * 30 / 120 = 39 filled pixels.
        int fill = (width - 2) * progress.seconds() / progress.total();
        graphics.drawString(font, label(), x, y,
                progress.attuned() ? 0xFF91E5AC : 0xFF9CDFF0, false);
        graphics.fill(x, y + 12, x + width, y + 19, 0xFF556B85);
        graphics.fill(x + 1, y + 13, x + width - 1, y + 18, 0xFF161D2D);
        // The bar's fill and top highlight are drawn only once some progress shows, leaving the
        // empty track otherwise.
        if (fill > 0) {
            graphics.fill(x + 1, y + 13, x + 1 + fill, y + 18,
                    progress.attuned() ? 0xFF4DBB79 : 0xFF4A9FC5);
            graphics.fill(x + 1, y + 13, x + 1 + fill, y + 14,
                    progress.attuned() ? 0xFFB0F2B5 : 0xFFA4E6F0);
        }
    }
}
