// Stand-in for Minecraft's FormattedText (net.minecraft.network.chat): text that can be walked as (style, string) pieces.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

public interface FormattedText {
    FormattedText EMPTY = (consumer, parent) -> {};

    /** Walks the text pieces in order with their effective (inherited) styles. */
    void visit(BiConsumer<Style, String> consumer, Style parent);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, text) -> sb.append(text), Style.EMPTY);
        return sb.toString();
    }

    static FormattedText of(String text) { return of(text, Style.EMPTY); }

    static FormattedText of(String text, Style style) { return (consumer, parent) -> consumer.accept(style.applyTo(parent), text); }

    static FormattedText composite(FormattedText... parts) { return composite(List.of(parts)); }

    static FormattedText composite(List<? extends FormattedText> parts) {
        List<? extends FormattedText> copy = List.copyOf(parts);
        return (consumer, parent) -> { for (FormattedText part : copy) part.visit(consumer, parent); };
    }
}
