// Stand-in for Patchouli's PatchouliAPI (vazkii.patchouli.api): access to the API; opening a book records it.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;

public final class PatchouliAPI {
    private static IPatchouliAPI instance = new IPatchouliAPI() {
        private ResourceLocation open;

        @Override public void openBookGUI(ResourceLocation book) { open = book; }
        @Override public ResourceLocation getOpenBookGui() { return open; }
    };

    private PatchouliAPI() {}

    public static IPatchouliAPI get() { return instance; }

    public static void set(IPatchouliAPI api) { instance = api; }

    public interface IPatchouliAPI {
        void openBookGUI(ResourceLocation book);

        ResourceLocation getOpenBookGui();
    }
}
