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
    public static final Item CHISELED_QUARTZ_BLOCK = registerBlock(Blocks.CHISELED_QUARTZ_BLOCK);
    public static final Item CHISELED_POLISHED_BLACKSTONE = registerBlock(Blocks.CHISELED_POLISHED_BLACKSTONE);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build())));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.2F).build())));
    /**
     * Rotten flesh here has only its nutrition and saturation, while the game's rotten flesh also
     * carries a chance of the hunger effect.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build())));
    public static final Item BUCKET = register("bucket", new BucketItem(net.minecraft.world.level.material.Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    /**
     * The netherite sword and axe are plain items with durability and a tag, without the attack
     * attributes and tool behaviour of the game's sword and axe items.
     */
    public static final Item NETHERITE_SWORD = register("netherite_sword",
            new Item(new Item.Properties().durability(2031).fireResistant()), "swords");
    public static final Item NETHERITE_AXE = register("netherite_axe",
            new Item(new Item.Properties().durability(2031).fireResistant()), "axes");
    public static final Item TRIDENT = register("trident",
            new Item(new Item.Properties().durability(250).rarity(Rarity.EPIC)));
    // Worn armour for the armour enchantments (max_ki, ki_regeneration).
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new Item(new Item.Properties().durability(240)), "enchantable/armor", "enchantable/chest_armor");

    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(16)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    // The standalone recipes name these vanilla items by id.
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    // The standalone casket pools name these vanilla items by id.
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties()));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties().fireResistant()));
    // The first Worldheart pillar (Body, tier 0) asks for copper ingots by id.
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item registerBlock(Block block) {
        return register(block.getRegistryName().getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static <T extends Item> T register(String name, T item, String... tags) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        item.setRegistryName(id);
        // Tags are attached to the item in code here, whereas in the game item tags come from data
        // packs.
        for (String tag : tags) item.addTag(ResourceLocation.withDefaultNamespace(tag));
        BY_ID.put(id, item);
        // An id already in the item registry is left as it is, whereas the game registers each
        // item unconditionally and fails on a duplicate id.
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
