// Stand-in for Minecraft's Tooltip (net.minecraft.client.gui.components): a widget tooltip message.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    public static Tooltip create(Component message, Component narration) {
        // A null narration falls back to the message here, while Minecraft's Tooltip keeps null
        // and then narrates nothing.
        return new Tooltip(message, narration == null ? message : narration);
    }

    public Component getMessage() { return message; }
    public Component getNarration() { return narration; }
}
