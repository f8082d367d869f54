// Stand-in for the game's item tooltips: the image part of a tooltip drawn by its registered client component, and hovering an item.
package standin;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class HostTooltips {
    private HostTooltips() {}

    /** Draws a tooltip image with the factory RegisterClientTooltipComponentFactoriesEvent registered for its class (none: nothing). */
    @SuppressWarnings("unchecked")
    public static void drawImage(GuiGraphics graphics, Font font, TooltipComponent data, int x, int y) {
        Object factory = Loader.TOOLTIP_FACTORIES.get(data.getClass());
        if (factory instanceof Function<?, ?> f) {
            ((Function<TooltipComponent, ClientTooltipComponent>) f).apply(data).renderImage(font, x, y, graphics);
        }
    }

    /** The player hovers the item in a hand in the inventory: its tooltip (lines and image) is drawn into a frame that is returned. */
    public static GuiGraphics hover(InteractionHand hand) {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics();
        graphics.renderTooltip(mc.font, mc.player.getItemInHand(hand), 100, 100);
        return graphics;
    }
}
