/*
 * Three cultivation paths, each with a display name and a chat color; byId turns a stored integer
 * into a path.
 */
package com.altarel.eternalcultivation.sect;

import net.minecraft.ChatFormatting;

public enum CultivationPath {
    UNPLEDGED("Unpledged", ChatFormatting.GRAY),
    ORTHODOX("Orthodox", ChatFormatting.AQUA),
    DEMONIC("Demonic", ChatFormatting.RED);

    public final String displayName;
    public final ChatFormatting color;

    CultivationPath(final String displayName, final ChatFormatting color) {
        this.displayName = displayName;
        this.color = color;
    }

    public static CultivationPath byId(final int id) {
        // Ids 1 and 2 give ORTHODOX and DEMONIC; zero, negatives and anything from 3 up give
        // UNPLEDGED.
        return id <= 0 || id >= values().length ? UNPLEDGED : values()[id];
    }
}
