/*
 * Keeps the last visited cultivation page in a static field so open() can reopen it. Callers
 * record pages through remember(). reset() goes back to the status page and also clears the
 * navigation state of the technique library and inner world screens. Opening the inner world page
 * also sends an InnerWorldAction with all-zero arguments to the server.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.client.innerworld.InnerWorldScreen;
import com.altarel.eternalcultivation.innerworld.InnerWorldAction;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/** Remembers the last opened cultivation page in memory and reopens it. */
public final class CultivationNavigation {
    public enum Page {
        STATUS,
        TECHNIQUES,
        PRACTICE,
        INNER_WORLD
    }

    /**
     * Held only in memory, so it starts as STATUS on each run.
     */
    private static Page last = Page.STATUS;

    private CultivationNavigation() {}

    public static void remember(Page page) {
        last = page;
    }

    public static void reset() {
        last = Page.STATUS;
        TechniqueLibraryScreen.resetNavigation();
        InnerWorldScreen.resetNavigation();
    }

    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        switch (last) {
            // The library gets a fresh CultivationScreen as its parent, not whichever screen was
            // open before.
            case TECHNIQUES -> minecraft.setScreen(new TechniqueLibraryScreen(new CultivationScreen()));
            case PRACTICE -> TechniqueStudyScreen.open();
            case INNER_WORLD -> {
                minecraft.setScreen(new InnerWorldScreen());
                PacketDistributor.sendToServer(new InnerWorldAction(0, 0, 0));
            }
            // STATUS and any other value open the main cultivation screen.
            default -> minecraft.setScreen(new CultivationScreen());
        }
    }
}
