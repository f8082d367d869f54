package com.altarel.eternalcultivation.client.guide;

import java.util.ArrayList;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Shared text fitting rules used by the codex UI. */
public final class CodexTextLayout {
    private CodexTextLayout() {}

    /**
     * Returns text that fits in {@code width}, truncated with an ellipsis when needed.
     *
     * <p>The ellipsis is added as a separate formatted sequence in the style of the first character,
     * so a terminal color or bold state from the truncated text cannot bleed into the marker.</p>
     */
    public static FormattedCharSequence fit(Font font, FormattedCharSequence text, int width) {
        if (font.width(text) <= width) return text;

        Style[] firstStyle = {Style.EMPTY};
        // Returning false stops after the first code point, so only its style is captured.
        text.accept((index, style, codePoint) -> { firstStyle[0] = style; return false; });
        FormattedCharSequence ellipsis = FormattedCharSequence.forward("...", firstStyle[0]);
        int available = Math.max(0, width - font.width(ellipsis));
        ArrayList<FormattedCharSequence> pieces = new ArrayList<>();
        int[] used = {0};
        text.accept((index, style, codePoint) -> {
            FormattedCharSequence glyph = FormattedCharSequence.codepoint(codePoint, style);
            int advance = font.width(glyph);
            // Stops at the first glyph that would not fit, leaving a prefix that fits.
            if (used[0] + advance > available) return false;
            pieces.add(glyph);
            used[0] += advance;
            return true;
        });
        // If the width cannot even hold the ellipsis, it is left out, and the result may be empty.
        if (font.width(ellipsis) <= width) pieces.add(ellipsis);
        return FormattedCharSequence.composite(pieces);
    }
}
