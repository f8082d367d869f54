// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    private final java.util.List<net.minecraft.network.chat.Component> systemMessages = new java.util.ArrayList<>();
    private final java.util.List<net.minecraft.network.chat.Component> actionBarMessages = new java.util.ArrayList<>();

    /** Shows a message in this client's chat (or its action bar); both are kept so they can be read. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : systemMessages).add(message);
    }

    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
        systemMessages.add(message);
    }

    public java.util.List<net.minecraft.network.chat.Component> getSystemMessages() { return java.util.Collections.unmodifiableList(systemMessages); }
    public java.util.List<net.minecraft.network.chat.Component> getActionBarMessages() { return java.util.Collections.unmodifiableList(actionBarMessages); }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /**
     * Unlike Minecraft, no close packet goes to the server here, and the screen is reset only when
     * it is a container screen rather than always.
     */
    @Override
    public void closeContainer() {
        super.closeContainer();
        if (minecraft.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) minecraft.setScreen(null);
    }
}
