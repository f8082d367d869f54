/*
 * Intercepts both overloads of the codex screen's centred-heading method. For the mod's book, it
 * draws the heading itself: the title is fitted to 110 pixels, centred on the given x, and the
 * original method is cancelled. The String overload turns its text into a visual-order sequence,
 * so both paths share one drawing helper. Headings in other books fall through to the original
 * code.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.client.guide.CodexGuide;
import com.altarel.eternalcultivation.client.guide.CodexTextLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vazkii.patchouli.common.book.Book;

/** Fits centered codex headings into a bounded width. */
@Pseudo
@Mixin(targets = "vazkii.patchouli.client.book.gui.GuiBook", remap = false)
public abstract class CodexHeadingMixin {
    @Shadow @Final public Book book;

    @Inject(method = "drawCenteredStringNoShadow(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/util/FormattedCharSequence;III)V",
            at = @At("HEAD"), cancellable = true)
    private void eternal$heading(GuiGraphics graphics, FormattedCharSequence title, int x, int y, int color, CallbackInfo callback) {
        // Returning without cancelling leaves every other book's headings to the original method.
        if (!book.id.equals(CodexGuide.BOOK)) return;
        draw(graphics, title, x, y, color);
        callback.cancel();
    }

    @Inject(method = "drawCenteredStringNoShadow(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;III)V",
            at = @At("HEAD"), cancellable = true)
    private void eternal$stringHeading(GuiGraphics graphics, String title, int x, int y, int color, CallbackInfo callback) {
        if (!book.id.equals(CodexGuide.BOOK)) return;
        // A literal component is built from the raw string, so the text is drawn as given rather
        // than looked up.
        draw(graphics, Component.literal(title).getVisualOrderText(), x, y, color);
        callback.cancel();
    }

    @Unique
    private static void draw(GuiGraphics graphics, FormattedCharSequence title, int x, int y, int color) {
        Font font = Minecraft.getInstance().font;
        // Fitting happens before measuring, so the centring below uses the shortened width and
        // never the full title's.
        FormattedCharSequence fitted = CodexTextLayout.fit(font, title, 110);
        // Half the fitted width is subtracted from x; for example, x 58 and a 40-pixel title start
        // at 38. No shadow is drawn.
        graphics.drawString(font, fitted, x - font.width(fitted) / 2, y, color, false);
    }
}
