/*
 * Holds the client-only config that places three HUD elements. A static initializer builds one
 * ModConfigSpec with a section per Element, named after the lowercased enum constant. Each section
 * holds x and y in 0..1, a scale in 0.5..2 and a visibility flag, and the handles are kept in an
 * EnumMap. register attaches the spec to a mod container as a client config file, get hands out
 * the handles, and save writes values changed through them.
 */
package com.altarel.eternalcultivation.effect;

import java.util.EnumMap;
import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class CultivationHudSettings {
    public enum Element {
        /**
         * Each constant holds a label, the default x and y fractions used by the spec and by
         * Options.reset, and a bottom margin in whatever unit its readers use.
         */
        KI("Ki bar", 0.0, 1.0, 20),
        MEDITATION("Meditation", 0.5, 0.0, 7),
        FORMATION("Formation", 0.0, 1.0, 45);

        public final String label;
        public final double defaultX;
        public final double defaultY;
        public final int bottomMargin;

        Element(String label, double x, double y, int margin) {
            this.label = label;
            defaultX = x;
            defaultY = y;
            bottomMargin = margin;
        }
    }

    public record Options(
            ModConfigSpec.DoubleValue x,
            ModConfigSpec.DoubleValue y,
            ModConfigSpec.DoubleValue scale,
            ModConfigSpec.BooleanValue visible) {
        /**
         * Restores the element's default position, scale 1.0 and visibility; call save afterwards
         * to write the file.
         */
        public void reset(Element element) {
            x.set(element.defaultX);
            y.set(element.defaultY);
            scale.set(1.0);
            visible.set(true);
        }
    }

    private static final EnumMap<Element, Options> OPTIONS = new EnumMap<>(Element.class);
    private static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Adjust in Cultivation > HUD. Positions are relative to available screen space.",
                "These settings are client-only; they do not change Ki, meditation or combat.");
        for (Element element : Element.values()) {
            // push and pop put each element in its own section, so KI's values live under "ki".
            builder.push(element.name().toLowerCase(Locale.ROOT));
            OPTIONS.put(element, new Options(
                    builder.defineInRange("x", element.defaultX, 0.0, 1.0),
                    builder.defineInRange("y", element.defaultY, 0.0, 1.0),
                    builder.defineInRange("scale", 1.0, 0.5, 2.0),
                    builder.define("visible", true)));
            builder.pop();
        }
        SPEC = builder.build();
    }

    private CultivationHudSettings() {}

    public static Options get(Element element) {
        return OPTIONS.get(element);
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, SPEC, "eternal_cultivation-hud.toml");
    }

    public static void save() {
        SPEC.save();
    }
}
