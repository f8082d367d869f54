// Stand-in for Minecraft's Items (net.minecraft.world.item): the vanilla item constants the mod names, with plain settings.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();
    /** Every vanilla item here, by id, in registration order. */
    public static final Map<ResourceLocation, Item> REGISTERED = Collections.unmodifiableMap(BY_ID);

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build())));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.2F).build())));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build())));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item NETHERITE_SWORD = register("netherite_sword",
            new Item(new Item.Properties().durability(2031).fireResistant()), "swords");
    public static final Item NETHERITE_AXE = register("netherite_axe",
            new Item(new Item.Properties().durability(2031).fireResistant()), "axes");
    public static final Item TRIDENT = register("trident",
            new Item(new Item.Properties().durability(250).rarity(Rarity.EPIC)));

    private Items() {
    }

    private static Item registerBlock(Block block) {
        return register(block.getRegistryName().getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static <T extends Item> T register(String name, T item, String... tags) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        item.setRegistryName(id);
        for (String tag : tags) item.addTag(ResourceLocation.withDefaultNamespace(tag));
        BY_ID.put(id, item);
        if (!BuiltInRegistries.ITEM.containsKey(id)) Registry.register(BuiltInRegistries.ITEM, id, item);
        return item;
    }

    public static Item byId(ResourceLocation id) {
        return BY_ID.getOrDefault(id, AIR);
    }

    /** Any registered item (vanilla or modded) by id, or AIR; calling it makes sure the vanilla items are registered. */
    public static Item lookup(ResourceLocation id) {
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == null ? AIR : item;
    }
}
