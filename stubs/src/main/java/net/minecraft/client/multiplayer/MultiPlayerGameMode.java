// Stand-in for Minecraft's MultiPlayerGameMode (net.minecraft.client.multiplayer): records client->server container button clicks and hands them to an optional sink.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final List<int[]> buttonClicks = new ArrayList<>();
    /** Where button clicks go (the host connects this to the server-side menu); null just records them. */
    public BiConsumer<Integer, Integer> buttonClickSink;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.add(new int[] {containerId, buttonId});
        if (buttonClickSink != null) buttonClickSink.accept(containerId, buttonId);
    }

    /** Where slot clicks go (the host connects this to the server-side menu); null drops them. */
    public SlotClickSink slotClickSink;

    public interface SlotClickSink {
        void click(int containerId, int slotId, int button, net.minecraft.world.inventory.ClickType type);
    }

    /** A click on a menu slot: the container click packet to the server (the client's own prediction is not modelled). */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, net.minecraft.world.inventory.ClickType type,
            net.minecraft.world.entity.player.Player player) {
        if (slotClickSink != null) slotClickSink.click(containerId, slotId, button, type);
    }

    /** Every (containerId, buttonId) pair sent so far. */
    public List<int[]> buttonClicks() {
        return buttonClicks;
    }

    public Minecraft minecraft() {
        return minecraft;
    }
}
