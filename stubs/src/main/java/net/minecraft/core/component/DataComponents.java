// Stand-in for Minecraft's DataComponents (net.minecraft.core.component): the item component types the stand-ins use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /**
     * The type is built here with a null codec, so isTransient() reports custom_data as never
     * saved; in Minecraft custom_data, unbreakable, custom_name, item_name, rarity, enchantments,
     * food and fire_resistant all have codecs and are saved with the stack.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", null);
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.intRange(1, 99));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.intRange(1, Integer.MAX_VALUE));
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.intRange(0, Integer.MAX_VALUE));
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable", null);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", null);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", null);
    public static final DataComponentType<Rarity> RARITY = register("rarity", null);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", null);
    public static final DataComponentType<FoodProperties> FOOD = register("food", null);
    public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant", null);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);

    private DataComponents() {
    }

    /**
     * Only builds the type and does not put it into BuiltInRegistries.DATA_COMPONENT_TYPE, unlike
     * Minecraft, which registers each component type under its name.
     */
    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return DataComponentType.<T>builder().name("minecraft:" + name).persistent(codec).build();
    }
}
