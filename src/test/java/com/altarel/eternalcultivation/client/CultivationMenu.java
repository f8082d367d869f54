package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.client.screen.CultivationScreen;
import com.altarel.eternalcultivation.client.screen.TechniqueLibraryScreen;

import standin.Host;

/** Test support: F8 reopens the page seen last (CultivationNavigation); this goes on to the status page as a player would. */
public final class CultivationMenu {
    private CultivationMenu() {}

    public static void openStatusPage() {
        Host.closeScreen();
        Host.pressKey("F8");
        Host.tick(1);
        if (!(Host.screen() instanceof CultivationScreen)) Host.clickButton(Host.screen() instanceof TechniqueLibraryScreen ? "Back" : "Cultivation");
    }
}
