// Stand-in for Minecraft's Font (net.minecraft.client.gui): text measuring with a simple fixed glyph-width table and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** Advance of one code point: space and narrow punctuation are thinner, everything else is 6 px. */
    public static int glyphWidth(int codePoint) {
        // Widths come from this fixed table rather than loaded glyph providers, so measurements
        // can differ from the game.
        return switch (codePoint) {
            case ' ', 'I', 't', '[', ']', '"', '(', ')', '{', '}', '<', '>', '*' -> 4;
            case 'i', 'l', '!', '.', ',', ':', ';', '|', '\'', '`' -> 2;
            case '\n' -> 0;
            default -> 6;
        };
    }

    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            // Formatting codes (section sign + code) take no space.
            if (cp == '\u00a7' && i < text.length()) { i++; continue; }
            width += glyphWidth(cp);
        }
        return width;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        // Style is ignored, so bold text measures the same as plain, unlike Minecraft, where bold
        // glyphs advance one pixel further.
        text.accept((index, style, codePoint) -> {
            width[0] += glyphWidth(codePoint);
            return true;
        });
        return width[0];
    }

    /** Longest prefix of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        int end = 0;
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            width += glyphWidth(cp);
            if (width > maxWidth) break;
            end += Character.charCount(cp);
        }
        return text.substring(0, end);
    }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        if (!tail) return plainSubstrByWidth(text, maxWidth);
        int width = 0;
        int start = text.length();
        while (start > 0) {
            int cp = text.codePointBefore(start);
            width += glyphWidth(cp);
            if (width > maxWidth) break;
            start -= Character.charCount(cp);
        }
        return text.substring(start);
    }

    /** Word-wraps text to maxWidth; explicit newlines always break. Styles are kept per glyph. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        FormattedCharSequence source = text instanceof Component component
                ? component.getVisualOrderText()
                : FormattedCharSequence.forward(text.getString(), Style.EMPTY);
        List<int[]> codePoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        source.accept((index, style, codePoint) -> {
            codePoints.add(new int[] {codePoint});
            styles.add(style);
            return true;
        });
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int n = codePoints.size();
        while (start <= n) {
            int width = 0;
            int end = start;
            int lastSpace = -1;
            boolean newline = false;
            while (end < n) {
                int cp = codePoints.get(end)[0];
                if (cp == '\n') { newline = true; break; }
                int advance = glyphWidth(cp);
                if (width + advance > maxWidth && end > start) break;
                if (cp == ' ') lastSpace = end;
                width += advance;
                end++;
            }
            int next;
            if (newline || end >= n) {
                next = end + 1;
            } else if (lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else {
                next = end;
            }
            lines.add(line(codePoints, styles, start, end));
            if (end >= n && !newline) break;
            start = next;
        }
        return lines;
    }

    private static FormattedCharSequence line(List<int[]> codePoints, List<Style> styles, int from, int to) {
        if (from >= to) return FormattedCharSequence.EMPTY;
        List<FormattedCharSequence> glyphs = new ArrayList<>(to - from);
        for (int i = from; i < to; i++) glyphs.add(FormattedCharSequence.codepoint(codePoints.get(i)[0], styles.get(i)));
        return FormattedCharSequence.composite(glyphs);
    }

    /** Plain text of a formatted sequence. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    public boolean isBidirectional() {
        // Always false here, unlike Minecraft, where it follows whether the current language is
        // right-to-left.
        return false;
    }
}
