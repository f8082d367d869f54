// Stand-in for Minecraft's Component (net.minecraft.network.chat): styled text made of own contents plus sibling components.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain text of this component and all its siblings. */
    @Override default String getString() { return FormattedText.super.getString(); }

    default String getString(int maxLength) {
        String s = getString();
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    /**
     * Minecraft's visit takes a consumer that can return a value to stop the walk early. This
     * BiConsumer version has no early stop and always walks every piece.
     */
    @Override default void visit(BiConsumer<Style, String> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        // Translatable contents arrive as one flattened string, so component arguments lose their
        // own styles here. Minecraft visits each argument with its style.
        consumer.accept(style, getContents().resolveText());
        for (Component sibling : getSiblings()) sibling.visit(consumer, style);
    }

    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        // This stub deep-copies siblings. Minecraft's copy() copies only the sibling list and
        // shares the sibling objects.
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    default List<Component> toFlatList() {
        List<Component> out = new ArrayList<>();
        visit((style, text) -> { if (!text.isEmpty()) out.add(literal(text).setStyle(style)); }, Style.EMPTY);
        return out;
    }

    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((style, text) -> parts.add(FormattedCharSequence.forward(text, style)), Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    static Component nullToEmpty(String text) { return text != null ? literal(text) : empty(); }

    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
