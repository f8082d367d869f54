/*
 * Defines the mod's five client key bindings, all under one category translation key and all
 * limited to the in-game conflict context.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public final class ClientKeyMappings {
    /**
     * The integer is the default key code in the KEYSYM space, and IN_GAME makes the binding
     * active, and able to conflict with other bindings, only while no screen is open.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping("key.eternal_cultivation.open_menu", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 297, "key.categories.eternal_cultivation");
    public static final KeyMapping CAST_FIST = new KeyMapping("key.eternal_cultivation.cast_fist", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 90, "key.categories.eternal_cultivation");
    public static final KeyMapping CAST_PALM = new KeyMapping("key.eternal_cultivation.cast_palm", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 88, "key.categories.eternal_cultivation");
    public static final KeyMapping CAST_WEAPON = new KeyMapping("key.eternal_cultivation.cast_weapon", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 67, "key.categories.eternal_cultivation");
    public static final KeyMapping OPEN_FORMATIONS = new KeyMapping("key.eternal_cultivation.open_formations",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 86, "key.categories.eternal_cultivation");

    private ClientKeyMappings() {}
}
