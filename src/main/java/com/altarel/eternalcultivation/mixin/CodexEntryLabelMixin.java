/*
 * Redirects the label draw call of codex entry buttons. In the mod's book, long labels are
 * shortened to fit inside the button, and the full text is shown as a tooltip while the button is
 * hovered or focused. Other books draw with the original arguments.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.client.guide.CodexGuide;
import com.altarel.eternalcultivation.client.guide.CodexTextLayout;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import vazkii.patchouli.client.book.gui.GuiBook;

@Pseudo
@Mixin(targets = "vazkii.patchouli.client.book.gui.button.GuiButtonEntry", remap = false)
public abstract class CodexEntryLabelMixin {
    @Shadow @Final private GuiBook parent;

    @Redirect(method = "renderWidget", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I"))
    private int eternal$boundedLabel(GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        if (!parent.book.id.equals(CodexGuide.BOOK)) return graphics.drawString(font, text, x, y, color, shadow);
        Button entry = (Button) (Object) this;
        // The width runs from the label's x to 10 pixels before the button's right edge, clamped
        // at zero. For example, a button at x 20 with width 100 and text at x 35 gives 20 + 100 -
        // 10 - 35 = 75.
        int width = Math.max(0, entry.getX() + entry.getWidth() - 10 - x);
        // The tooltip carries the unshortened text, so a truncated label can still be read in
        // full.
        if (entry.isHoveredOrFocused()) parent.setTooltip(text);
        return graphics.drawString(font, CodexTextLayout.fit(font, text.getVisualOrderText(), width), x, y, color, shadow);
    }
}
