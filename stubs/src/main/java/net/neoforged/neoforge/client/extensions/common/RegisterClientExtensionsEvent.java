// Stand-in for NeoForge's RegisterClientExtensionsEvent (net.neoforged.neoforge.client.extensions.common): client extensions per item / fluid type.
package net.neoforged.neoforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Item, IClientItemExtensions> items = new IdentityHashMap<>();
    private final Map<FluidType, IClientFluidTypeExtensions> fluidTypes = new IdentityHashMap<>();

    /**
     * A repeated item silently replaces its earlier extensions here, and an empty list is
     * accepted; NeoForge throws in both cases.
     */
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) this.items.put(item, extensions);
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType type : types) fluidTypes.put(type, extensions);
    }

    public boolean isItemRegistered(Item item) { return items.containsKey(item); }

    public Map<Item, IClientItemExtensions> getItems() { return items; }
    public Map<FluidType, IClientFluidTypeExtensions> getFluidTypes() { return fluidTypes; }
}
