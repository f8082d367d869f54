// Stand-in for NeoForge's RegisterColorHandlersEvent (net.neoforged.neoforge.client.event): item tint handlers.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /**
     * Only the Item variant exists here; NeoForge also has Block and ColorResolvers variants.
     */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> itemColors;

        public Item(Map<net.minecraft.world.item.Item, ItemColor> itemColors) { this.itemColors = itemColors; }

        public void register(ItemColor itemColor, ItemLike... items) {
            for (ItemLike item : items) itemColors.put(item.asItem(), itemColor);
        }

        public Map<net.minecraft.world.item.Item, ItemColor> getItemColors() { return itemColors; }
    }
}
