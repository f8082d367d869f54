/*
 * Lays out and draws three movable HUD panels: Ki, meditation and formation text. box turns each
 * element's stored fractional position and requested scale into screen coordinates that fit the
 * screen, and move turns a mouse position back into those fractions. Each draw method measures its
 * own width first, builds the Box, and returns it even when the element is hidden and nothing is
 * drawn. begin pushes a translated, scaled pose, and every caller pops it after drawing.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.effect.CultivationHudSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class CultivationHud {
	private static final int KI_WIDTH = 122;
	private static final int KI_HEIGHT = 24;
	private static final int MEDITATION_HEIGHT = 18;
	private static final int FORMATION_HEIGHT = 12;
	private static final int MARGIN = 5;

	private CultivationHud() {
	}

	/**
	 * Screen-space bounds after scaling. contains is inclusive on the top-left edge and exclusive
	 * on the bottom-right.
	 */
	public record Box(double x, double y, double width, double height, double scale) {
		public boolean contains(double mouseX, double mouseY) {
			return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
		}
	}

	public static Box box(
			CultivationHudSettings.Element element,
			int baseWidth,
			int baseHeight,
			int screenWidth,
			int screenHeight
	) {
		CultivationHudSettings.Options options = CultivationHudSettings.get(element);
		double requested = options.scale().get();
		// The requested scale is capped so the panel fits: on a 320 by 240 screen a 122 by 24
		// panel allows at most 310 / 122 ≈ 2.54, so a request of 2.0 is kept.
		double scale = Math.min(
				requested,
				Math.min((double)Math.max(1, screenWidth - MARGIN * 2) / baseWidth,
						(double)Math.max(1, screenHeight - 14) / baseHeight)
		);
		double width = baseWidth * scale;
		double height = baseHeight * scale;
		// Continuing that example, width is 244, leftAnchor is 5 and leftRange is 320 - 5 - 5 -
		// 244 = 66, so a stored x of 0.5 places the panel at 38. The stored fractions stay valid
		// when the screen size changes.
		double leftAnchor = Math.min(MARGIN, Math.max(0, screenWidth - width));
		double topAnchor = Math.min(7, Math.max(0, screenHeight - height));
		double leftRange = Math.max(0, screenWidth - leftAnchor - MARGIN - width);
		double topRange = Math.max(0, screenHeight - topAnchor - element.bottomMargin - height);
		return new Box(
				leftAnchor + options.x().get() * leftRange,
				topAnchor + options.y().get() * topRange,
				width,
				height,
				scale
		);
	}

	public static void move(
			CultivationHudSettings.Element element,
			Box box,
			double mouseX,
			double mouseY,
			int screenWidth,
			int screenHeight
	) {
		// These lines must match the anchor and range math in box, or dragging and drawing
		// disagree.
		double leftAnchor = Math.min(MARGIN, Math.max(0, screenWidth - box.width));
		double topAnchor = Math.min(7, Math.max(0, screenHeight - box.height));
		double leftRange = Math.max(0, screenWidth - leftAnchor - MARGIN - box.width);
		double topRange = Math.max(0, screenHeight - topAnchor - element.bottomMargin - box.height);
		CultivationHudSettings.Options options = CultivationHudSettings.get(element);
		// A zero range means the panel fills that axis, so the fraction becomes 0 instead of
		// dividing by zero.
		options.x().set(leftRange == 0.0 ? 0.0 : Math.clamp((mouseX - leftAnchor) / leftRange, 0.0, 1.0));
		options.y().set(topRange == 0.0 ? 0.0 : Math.clamp((mouseY - topAnchor) / topRange, 0.0, 1.0));
	}

	/**
	 * Builds the same strings that ki draws so the measured width matches, and never returns less
	 * than KI_WIDTH.
	 */
	public static int kiWidth(CultivationData data) {
		Font font = Minecraft.getInstance().font;
		String value = "Ki " + Math.clamp(data.ki(), 0, Math.max(1, data.maxKi()))
				+ " / " + Math.max(1, data.maxKi());
		int delta = data.hasPassiveKiRegeneration()
				? font.width("+" + data.passiveKiRegenerationPerSecond() + "/s") + 10
				: 0;
		return Math.max(KI_WIDTH, font.width(value) + delta + 6);
	}

	private static void begin(GuiGraphics graphics, Box box) {
		graphics.pose().pushPose();
		graphics.pose().translate(box.x, box.y, 0.0);
		graphics.pose().scale((float)box.scale, (float)box.scale, 1.0f);
	}

	public static Box ki(
			GuiGraphics graphics,
			CultivationData data,
			int screenWidth,
			int screenHeight,
			boolean forceVisible
	) {
		int width = kiWidth(data);
		Box box = box(CultivationHudSettings.Element.KI, width, KI_HEIGHT, screenWidth, screenHeight);
		if (!forceVisible && !CultivationHudSettings.get(CultivationHudSettings.Element.KI).visible().get()) {
			return box;
		}
		Font font = Minecraft.getInstance().font;
		int max = Math.max(1, data.maxKi());
		int ki = Math.clamp(data.ki(), 0, max);
		begin(graphics, box);
		graphics.fill(0, 0, width, KI_HEIGHT, 0xb0101420);
		graphics.drawString(font, "Ki " + ki + " / " + max, 3, 3, 0xffe8f8ff, false);
		if (data.hasPassiveKiRegeneration()) {
			String passive = "+" + data.passiveKiRegenerationPerSecond() + "/s";
			graphics.drawString(font, passive, width - 3 - font.width(passive), 3, 0xff86e6a5, false);
		}
		graphics.fill(3, 13, width - 3, 21, 0xff202738);
		// The bar spans width - 6 pixels: with width 122, ki 50 and max 200 it fills round(116 *
		// 0.25) = 29 pixels.
		int filled = (int)Math.round((width - 6) * (double)ki / max);
		if (filled > 0) {
			graphics.fill(3, 13, 3 + filled, 21, 0xff4fafdc);
			graphics.fill(3, 19, 3 + filled, 21, 0xff9cebff);
		}
		graphics.fill(3, 13, width - 3, 14, 0xff657188);
		graphics.pose().popPose();
		return box;
	}

	public static Box meditation(GuiGraphics graphics, int screenWidth, int screenHeight, boolean forceVisible) {
		Minecraft minecraft = Minecraft.getInstance();
		String message = "Meditating...";
		// Width is measured on the three-dot text so the panel keeps its size while the dots
		// animate.
		int width = minecraft.font.width(message) + 14;
		Box box = box(CultivationHudSettings.Element.MEDITATION, width, MEDITATION_HEIGHT, screenWidth, screenHeight);
		if (!forceVisible && !CultivationHudSettings.get(CultivationHudSettings.Element.MEDITATION).visible().get()) {
			return box;
		}
		// Cycles through 0 to 3 dots every 10 ticks, and shows 3 when there is no player.
		int dots = minecraft.player == null ? 3 : (minecraft.player.tickCount / 10) % 4;
		begin(graphics, box);
		graphics.fill(0, 0, width, MEDITATION_HEIGHT, 0xc0201830);
		graphics.fill(0, MEDITATION_HEIGHT - 1, width, MEDITATION_HEIGHT, 0xffe0b85c);
		graphics.drawCenteredString(minecraft.font, "Meditating" + ".".repeat(dots), width / 2, 5, 0xfff2d58a);
		graphics.pose().popPose();
		return box;
	}

	public static Box formation(
			GuiGraphics graphics,
			String text,
			boolean inside,
			int screenWidth,
			int screenHeight,
			boolean forceVisible
	) {
		Font font = Minecraft.getInstance().font;
		int width = font.width(text) + 10;
		Box box = box(CultivationHudSettings.Element.FORMATION, width, FORMATION_HEIGHT, screenWidth, screenHeight);
		if (!forceVisible && !CultivationHudSettings.get(CultivationHudSettings.Element.FORMATION).visible().get()) {
			return box;
		}
		begin(graphics, box);
		graphics.fill(0, 0, width, FORMATION_HEIGHT, 0xa0101420);
		graphics.drawString(font, text, 3, 2, inside ? 0xff9fe9cf : 0xffe6c991, false);
		graphics.pose().popPose();
		return box;
	}
}
