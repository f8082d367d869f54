/*
 * Defines a client config with a single enum option for Ki visual detail. The spec is built in the
 * static initializer, register() attaches it to the mod container, and detail() reads the current
 * value.
 */
package com.altarel.eternalcultivation.effect;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only settings for cosmetic Ki visuals. */
public final class KiVisualSettings {
    public enum Detail { FULL, SUBTLE, OFF }

    private static final ModConfigSpec SPEC;
    public static final ModConfigSpec.EnumValue<Detail> DETAIL;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Defaults to FULL; the comment lines appear in the generated config file.
        DETAIL = builder.comment("Cosmetic realm auras and Inner World flying Ki. No gameplay effects.",
                        "FULL: all details. SUBTLE: fewer, fainter trails. OFF: hide these cosmetics.",
                        "Minecraft's particle setting further reduces detail; Minimal hides ambient wisps.",
                        "Change in game using /ki_visuals full, subtle or off.")
                .defineEnum("kiVisuals", Detail.FULL);
        SPEC = builder.build();
    }

    private KiVisualSettings() {}

    public static void register(ModContainer container) {
        // Registered as a CLIENT config under its own file name.
        container.registerConfig(ModConfig.Type.CLIENT, SPEC, "eternal_cultivation-visuals.toml");
    }

    public static Detail detail() { return DETAIL.get(); }
}
