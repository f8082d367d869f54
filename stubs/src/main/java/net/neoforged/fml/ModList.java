// Stand-in for FML's ModList (net.neoforged.fml): the set of loaded mods, filled by the host.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public void add(ModContainer container) { mods.put(container.getModId(), container); }
    public void remove(String modId) { mods.remove(modId); }
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }
    /**
     * Entries come back in the order they were added, not in the dependency-sorted load order that
     * NeoForge's list gives.
     */
    public List<ModContainer> getSortedMods() { return new ArrayList<>(mods.values()); }
    public int size() { return mods.size(); }
}
