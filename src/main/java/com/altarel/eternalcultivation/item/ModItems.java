/*
 * Registers the mod's items through one deferred item register and groups the returned suppliers
 * into lists and maps that other code can iterate. Static fields initialize top to bottom, so each
 * register call runs as the class loads, while the suppliers resolve only once registration has
 * fired. Private helpers give pills, lore items and curios fixed properties. Two loop helpers
 * create one item per technique or alchemy ingredient definition. The class holds only static
 * state and cannot be instantiated.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.fluid.ModFluids;
import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Every field below calls into this register, so it must stay first; a field declared above it
     * would see null during static initialization.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("eternal_cultivation");

    /**
     * The entity type is passed as a holder, not resolved here; the two hex values are the egg's
     * primary and secondary tint colours.
     */
    public static final Supplier<Item> JADEFLAME_QILIN_SPAWN_EGG = ITEMS.register("jadeflame_qilin_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.JADEFLAME_QILIN, 0x277F78, 0xE9B844, new Item.Properties()));

    public static final Supplier<Item> CULTIVATORS_CODEX = ITEMS.registerItem("cultivators_codex",
            CultivatorsCodexItem::new, new Item.Properties().stacksTo(1));
    public static final Supplier<Item> CREATIVE_CULTIVATION_BOOK = ITEMS.registerItem("creative_cultivation_book",
            CreativeCultivationBookItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    public static final Supplier<Item> DRAGON_CAPTURE_VESSEL = ITEMS.registerItem("dragon_capture_vessel",
            DragonCaptureVesselItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    public static final Supplier<Item> ANCESTRAL_REMAINS = registerLoreItem("ancestral_remains", Rarity.RARE);
    public static final Supplier<Item> JADEFLAME_HEART = ITEMS.registerItem("jadeflame_heart", LoreItem::new,
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    public static final Supplier<Item> CELESTIAL_BEAST_IMPRINT = ITEMS.registerItem("celestial_beast_imprint", LoreItem::new,
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    /**
     * The fluid is fetched inside the lambda, so it is looked up only when the item is built
     * during registration, not at class load. The crafting remainder hands back an empty bucket
     * when this bucket is used as a recipe ingredient.
     */
    public static final Supplier<Item> PRIMORDIAL_JADE_ESSENCE_BUCKET = ITEMS.register("primordial_jade_essence_bucket",
            () -> new BucketItem(ModFluids.PRIMORDIAL_JADE_ESSENCE.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.EPIC)));
    public static final Supplier<Item> REANIMATED_REMAINS = registerLoreItem("reanimated_remains", Rarity.EPIC);
    public static final Supplier<Item> IMMORTAL_FLESH = registerLoreItem("immortal_flesh", Rarity.EPIC);
    public static final Supplier<Item> ANCESTRAL_DRAGON_CATALYST = registerLoreItem("ancestral_dragon_catalyst", Rarity.EPIC);
    public static final Supplier<Item> INFERNAL_DRAGONHEART_INGOT = registerLoreItem("infernal_dragonheart_ingot", Rarity.EPIC);
    public static final Supplier<Item> GLACIAL_DRAGONHEART_INGOT = registerLoreItem("glacial_dragonheart_ingot", Rarity.EPIC);
    public static final Supplier<Item> TEMPEST_DRAGONHEART_INGOT = registerLoreItem("tempest_dragonheart_ingot", Rarity.EPIC);
    public static final Supplier<Item> DRAGON_VEIN_FORMATION_ART = ITEMS.registerItem("dragon_vein_formation_art",
            DragonVeinFormationArtItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    public static final Supplier<Item> SHATTERED_MERIDIAN_SEAL = ITEMS.registerItem("shattered_meridian_seal", ShatteredMeridianSealItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    public static final Supplier<Item> LIVING_BLOOD_BUCKET = ITEMS.register("living_blood_bucket",
            () -> new BucketItem(ModFluids.LIVING_BLOOD.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
    public static final Supplier<Item> DRAGON_VEIN_ESSENCE_BUCKET = ITEMS.register("dragon_vein_essence_bucket",
            () -> new BucketItem(ModFluids.DRAGON_VEIN_ESSENCE.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
    public static final Supplier<Item> ANCESTRAL_DRAGON_BLOOD_BUCKET = ITEMS.register("ancestral_dragon_blood_bucket",
            () -> new BucketItem(ModFluids.ANCESTRAL_DRAGON_BLOOD.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.EPIC)));
    /**
     * Holds suppliers, not items, so it can be built before registration. List.of rejects null
     * elements, so every field named here must be initialized above this line.
     */
    public static final List<Supplier<Item>> SHATTERED_MERIDIAN_ITEMS = List.of(JADEFLAME_HEART, CELESTIAL_BEAST_IMPRINT,
            PRIMORDIAL_JADE_ESSENCE_BUCKET, DRAGON_CAPTURE_VESSEL, ANCESTRAL_REMAINS, REANIMATED_REMAINS, IMMORTAL_FLESH,
            ANCESTRAL_DRAGON_CATALYST, INFERNAL_DRAGONHEART_INGOT, GLACIAL_DRAGONHEART_INGOT, TEMPEST_DRAGONHEART_INGOT,
            DRAGON_VEIN_FORMATION_ART, SHATTERED_MERIDIAN_SEAL, LIVING_BLOOD_BUCKET, DRAGON_VEIN_ESSENCE_BUCKET,
            ANCESTRAL_DRAGON_BLOOD_BUCKET);

    /**
     * Each pill stores only its target realm's index (see registerPill); the rarity steps from
     * RARE to EPIC at the Martial Lord pill.
     */
    public static final Supplier<Item> MARTIAL_WARRIOR_BREAKTHROUGH_PILL = registerPill(
            "martial_warrior_breakthrough_pill", CultivationRealm.MARTIAL_WARRIOR, Rarity.RARE);
    public static final Supplier<Item> MARTIAL_MASTER_BREAKTHROUGH_PILL = registerPill(
            "martial_master_breakthrough_pill", CultivationRealm.MARTIAL_MASTER, Rarity.RARE);
    public static final Supplier<Item> GREAT_MARTIAL_MASTER_BREAKTHROUGH_PILL = registerPill(
            "great_martial_master_breakthrough_pill", CultivationRealm.GREAT_MARTIAL_MASTER, Rarity.RARE);
    public static final Supplier<Item> MARTIAL_LORD_BREAKTHROUGH_PILL = registerPill(
            "martial_lord_breakthrough_pill", CultivationRealm.MARTIAL_LORD, Rarity.EPIC);
    public static final Supplier<Item> MARTIAL_KING_BREAKTHROUGH_PILL = registerPill(
            "martial_king_breakthrough_pill", CultivationRealm.MARTIAL_KING, Rarity.EPIC);
    public static final Supplier<Item> MARTIAL_GRANDMASTER_BREAKTHROUGH_PILL = registerPill(
            "martial_grandmaster_breakthrough_pill", CultivationRealm.MARTIAL_GRANDMASTER, Rarity.EPIC);
    public static final Supplier<Item> MARTIAL_EMPEROR_BREAKTHROUGH_PILL = registerPill(
            "martial_emperor_breakthrough_pill", CultivationRealm.MARTIAL_EMPEROR, Rarity.EPIC);
    public static final Supplier<Item> MARTIAL_SUPREME_BREAKTHROUGH_PILL = registerPill(
            "martial_supreme_breakthrough_pill", CultivationRealm.MARTIAL_SUPREME, Rarity.EPIC);
    public static final Supplier<Item> MARTIAL_SOVEREIGN_BREAKTHROUGH_PILL = registerPill(
            "martial_sovereign_breakthrough_pill", CultivationRealm.MARTIAL_SOVEREIGN, Rarity.EPIC);
    public static final Supplier<Item> MARTIAL_GOD_BREAKTHROUGH_PILL = registerPill(
            "martial_god_breakthrough_pill", CultivationRealm.MARTIAL_GOD, Rarity.EPIC);

    /**
     * Listed in the same realm order as the fields above; the list is immutable.
     */
    public static final List<Supplier<Item>> BREAKTHROUGH_PILLS = List.of(
            MARTIAL_WARRIOR_BREAKTHROUGH_PILL, MARTIAL_MASTER_BREAKTHROUGH_PILL,
            GREAT_MARTIAL_MASTER_BREAKTHROUGH_PILL, MARTIAL_LORD_BREAKTHROUGH_PILL,
            MARTIAL_KING_BREAKTHROUGH_PILL, MARTIAL_GRANDMASTER_BREAKTHROUGH_PILL,
            MARTIAL_EMPEROR_BREAKTHROUGH_PILL, MARTIAL_SUPREME_BREAKTHROUGH_PILL,
            MARTIAL_SOVEREIGN_BREAKTHROUGH_PILL, MARTIAL_GOD_BREAKTHROUGH_PILL);

    /**
     * Must be initialized before VOID_STEPS_MANUAL reads it further down, which the field order
     * guarantees.
     */
    public static final Map<TechniqueDefinition, Supplier<Item>> TECHNIQUE_MANUALS = registerTechniqueManuals();
    public static final Map<AlchemyIngredientDefinition, Supplier<Item>> ALCHEMY_INGREDIENTS = registerAlchemyIngredients();

    /**
     * Curio arguments are positional: max ki, ki regeneration, max health, attack damage, armor,
     * movement speed. For example, the scarlet talisman passes 750 ki, 8 regeneration, 0.20 health
     * and 4.0 armor, with 0 attack damage and 0 speed.
     */
    public static final Supplier<Item> MORTAL_MERIDIAN_RING = registerCurio(
            "mortal_meridian_ring", "Mortal", ChatFormatting.GRAY, Rarity.COMMON, 250, 0, 0.0D, 0.0D, 0.0D, 0.0D);
    public static final Supplier<Item> VERDANT_SPIRIT_PENDANT = registerCurio(
            "verdant_spirit_pendant", "Spirit", ChatFormatting.GREEN, Rarity.UNCOMMON, 0, 6, 0.0D, 0.0D, 0.0D, 0.0D);
    public static final Supplier<Item> AZURE_DANTIAN_CHARM = registerCurio(
            "azure_dantian_charm", "Earth", ChatFormatting.BLUE, Rarity.RARE, 500, 0, 0.10D, 0.0D, 0.0D, 0.0D);
    public static final Supplier<Item> VIOLET_BATTLE_SEAL = registerCurio(
            "violet_battle_seal", "Heaven", ChatFormatting.LIGHT_PURPLE, Rarity.EPIC, 0, 0, 0.0D, 0.25D, 0.0D, 0.0D);
    public static final Supplier<Item> SCARLET_GUARDIAN_TALISMAN = registerCurio(
            "scarlet_guardian_talisman", "Sovereign", ChatFormatting.RED, Rarity.EPIC, 750, 8, 0.20D, 0.0D, 4.0D, 0.0D);
    public static final Supplier<Item> GOLDEN_IMMORTAL_RELIC = registerCurio(
            "golden_immortal_relic", "Divine", ChatFormatting.GOLD, Rarity.EPIC, 1500, 20, 0.25D, 0.35D, 6.0D, 0.15D);

    public static final List<Supplier<Item>> CULTIVATION_CURIOS = List.of(
            MORTAL_MERIDIAN_RING, VERDANT_SPIRIT_PENDANT, AZURE_DANTIAN_CHARM,
            VIOLET_BATTLE_SEAL, SCARLET_GUARDIAN_TALISMAN, GOLDEN_IMMORTAL_RELIC);

    /**
     * Techniques that are memory inheritance get no manual, so this is null if VOID_STEPS is one
     * of them.
     */
    public static final Supplier<Item> VOID_STEPS_MANUAL = TECHNIQUE_MANUALS.get(TechniqueDefinition.VOID_STEPS);

    /**
     * Registers one stackable item per ingredient definition, using the definition's id as the
     * registry name and its rarity. Two definitions sharing an id would make the register reject
     * the second name. The result is an unmodifiable copy that allows no null keys or values.
     */
    private static Map<AlchemyIngredientDefinition, Supplier<Item>> registerAlchemyIngredients() {
        LinkedHashMap<AlchemyIngredientDefinition, Supplier<Item>> items = new LinkedHashMap<>();
        for (AlchemyIngredientDefinition definition : AlchemyIngredientDefinition.values()) {
            // The enhanced-for variable is effectively final, so each lambda captures its own
            // definition.
            Supplier<Item> item = ITEMS.registerItem(definition.id(),
                    properties -> new AlchemyIngredientItem(properties, definition),
                    new Item.Properties().stacksTo(64).rarity(definition.rarity()));
            items.put(definition, item);
        }
        return Map.copyOf(items);
    }

    /**
     * Builds one single-stack manual per technique, keyed in an EnumMap and named by manualItemId.
     * Memory-inheritance techniques are skipped, so they have no entry and a lookup returns null.
     */
    private static Map<TechniqueDefinition, Supplier<Item>> registerTechniqueManuals() {
        EnumMap<TechniqueDefinition, Supplier<Item>> manuals = new EnumMap<>(TechniqueDefinition.class);
        for (TechniqueDefinition technique : TechniqueDefinition.values()) {
            if (technique.isMemoryInheritance()) {
                continue;
            }
            Supplier<Item> manual = ITEMS.registerItem(technique.manualItemId(),
                    properties -> new TechniqueManualItem(properties, technique),
                    new Item.Properties().stacksTo(1).rarity(technique.rarity()));
            manuals.put(technique, manual);
        }
        return Map.copyOf(manuals);
    }

    /**
     * Pills are food with 1 nutrition and no saturation. alwaysEdible lets them be eaten at full
     * hunger, and eating is the consumption path the food property enables. Stacks hold up to 16.
     */
    private static Supplier<Item> registerPill(String id, CultivationRealm targetRealm, Rarity rarity) {
        return ITEMS.registerItem(id, properties -> new BreakthroughPillItem(properties, targetRealm.index()),
                new Item.Properties()
                        .stacksTo(16)
                        .rarity(rarity)
                        .food(new FoodProperties.Builder()
                                .nutrition(1)
                                .saturationModifier(0.0F)
                                .alwaysEdible()
                                .build()));
    }

    /**
     * Only rarity is set, so lore items keep the default stack size.
     */
    private static Supplier<Item> registerLoreItem(String id, Rarity rarity) {
        return ITEMS.registerItem(id, LoreItem::new, new Item.Properties().rarity(rarity));
    }

    /**
     * The registry id is also handed to the curio item itself along with the tier label, colour
     * and stat bonuses.
     */
    private static Supplier<Item> registerCurio(String id, String tier, ChatFormatting color, Rarity rarity,
                                                int maxKi, int kiRegeneration, double maxHealth,
                                                double attackDamage, double armor, double movementSpeed) {
        return ITEMS.registerItem(id,
                properties -> new CultivationCurioItem(properties, id, tier, color,
                        maxKi, kiRegeneration, maxHealth, attackDamage, armor, movementSpeed),
                new Item.Properties().rarity(rarity));
    }

    /**
     * Prevents instantiation; the class is only a holder for static registrations.
     */
    private ModItems() {
    }
}
