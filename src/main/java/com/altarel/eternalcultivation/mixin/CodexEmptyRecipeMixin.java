/*
 * Runs at the start of the double-recipe page's render for the mod's codex book. When neither
 * recipe slot holds a recipe, it draws an "Acquisition" heading and a wrapped note, then cancels
 * the original render. Pages of other books, and pages with at least one recipe, render as before.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.client.guide.CodexGuide;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vazkii.patchouli.client.book.BookPage;

/** Draws an acquisition note instead of an empty recipe page in the codex. */
@Pseudo
@Mixin(targets = "vazkii.patchouli.client.book.page.abstr.PageDoubleRecipe", remap = false)
public abstract class CodexEmptyRecipeMixin extends BookPage {
    @Shadow protected Object recipe1;
    @Shadow protected Object recipe2;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void eternal$acquisitionNote(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        // One non-null slot is enough to let the original render run; the note only appears when
        // both are null.
        if (!book.id.equals(CodexGuide.BOOK) || recipe1 != null || recipe2 != null) return;
        parent.drawCenteredStringNoShadow(graphics, "Acquisition", 58, 0, 0x31584B);
        MutableComponent note = Component.literal("No crafting recipe in this world. Check this entry, your quests, sect shop or JEI for the available acquisition route.");
        int y = 24;
        // The note wraps at 106 pixels and starts 24 pixels down. Each line moves y by the font's
        // line height plus one, so a 9-pixel font places lines at 24, 34, 44.
        for (FormattedCharSequence line : fontRenderer.split(note, 106)) {
            graphics.drawString(fontRenderer, line, 5, y, 0x29382F, false);
            y += fontRenderer.lineHeight + 1;
        }
        // Cancelling stops the original render from running after the note has been drawn.
        callback.cancel();
    }
}
