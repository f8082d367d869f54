// Stand-in for Curios' ICurioItem (top.theillusivec4.curios.api.type.capability): per-item curio behaviour; all hooks optional.
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

/**
 * Curios' interface declares further hooks, such as canEquipFromUse and curioBreak, which this
 * stub lacks.
 */
public interface ICurioItem {
    default void curioTick(SlotContext slotContext, ItemStack stack) {}

    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {}

    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {}

    default boolean canEquip(SlotContext slotContext, ItemStack stack) { return true; }

    default boolean canUnequip(SlotContext slotContext, ItemStack stack) { return true; }

    default Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        return HashMultimap.create();
    }
}
