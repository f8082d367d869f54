// Stand-in for Minecraft's ClientTooltipComponent (net.minecraft.client.gui.screens.inventory.tooltip): one drawable tooltip line/image.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

public interface ClientTooltipComponent {
    int getHeight();

    int getWidth(Font font);

    default void renderText(Font font, int mouseX, int mouseY, Matrix4f matrix, MultiBufferSource.BufferSource bufferSource) {}

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {}
}
