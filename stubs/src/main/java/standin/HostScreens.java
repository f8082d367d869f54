// Stand-in for the client's raw keyboard input to the open screen and the creative inventory's tab contents.
package standin;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class HostScreens {
    private HostScreens() {}

    /** Presses and releases a raw key (a GLFW key code) on the open screen, the given number of times, one tick (and frame) each. */
    public static void pressKey(int key, int times) {
        for (int i = 0; i < times; i++) {
            Screen screen = Minecraft.getInstance().screen;
            if (screen == null) throw new IllegalStateException("No screen is open");
            screen.keyPressed(key, 0, 0);
            screen.keyReleased(key, 0, 0);
            Host.tick(1);
        }
    }

    /** Opens a creative tab as the creative inventory does: its contents are built, then listed in order. */
    public static List<ItemStack> creativeTab(ResourceLocation id) {
        Host.boot();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
        if (tab == null) throw new IllegalArgumentException("No creative tab " + id);
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(Host.serverPlayer().hasPermissions(2),
                Host.server().registryAccess()));
        return List.copyOf(tab.getDisplayItems());
    }
}
