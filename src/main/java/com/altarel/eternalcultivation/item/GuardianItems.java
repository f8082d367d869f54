/*
 * Registers the guardian items through ModItems.ITEMS as static fields are initialised. Seven
 * epic, fire-resistant lore items (trophies, imprints and a shared seal) come from item, three
 * single-stack realm seals each bound to a GuardianKind come from seal, and one spawn egg per kind
 * comes from egg. ITEMS and EGGS gather the suppliers, while seal, trophy and imprint map a kind
 * to its item. init is empty; calling it loads the class, which runs these registrations.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.entity.ModEntities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

public final class GuardianItems {
    public static final Supplier<Item> PHOENIX_HEARTFEATHER = item("phoenix_heartfeather");
    public static final Supplier<Item> TIDE_DRAGON_PEARL = item("tide_dragon_pearl");
    public static final Supplier<Item> XUANWU_SHELL_FRAGMENT = item("xuanwu_shell_fragment");
    public static final Supplier<Item> PHOENIX_DAO_IMPRINT = item("phoenix_dao_imprint");
    public static final Supplier<Item> TIDAL_DAO_IMPRINT = item("tidal_dao_imprint");
    public static final Supplier<Item> XUANWU_DAO_IMPRINT = item("xuanwu_dao_imprint");
    public static final Supplier<Item> FOUR_GUARDIANS_SEAL = item("four_guardians_seal");
    public static final Supplier<Item> CINDER_HEAVEN_SEAL = seal("cinder_heaven_seal", GuardianKind.PHOENIX);
    public static final Supplier<Item> AZURE_EXPANSE_SEAL = seal("azure_expanse_seal", GuardianKind.DRAGON);
    public static final Supplier<Item> BLACKSTONE_REACHES_SEAL = seal("blackstone_reaches_seal", GuardianKind.XUANWU);
    public static final List<Supplier<Item>> ITEMS = List.of(PHOENIX_HEARTFEATHER,
            TIDE_DRAGON_PEARL, XUANWU_SHELL_FRAGMENT, PHOENIX_DAO_IMPRINT, TIDAL_DAO_IMPRINT,
            XUANWU_DAO_IMPRINT, FOUR_GUARDIANS_SEAL, CINDER_HEAVEN_SEAL, AZURE_EXPANSE_SEAL,
            BLACKSTONE_REACHES_SEAL);
    /**
     * Each egg gets a base colour and a spot colour.
     */
    public static final List<Supplier<Item>> EGGS = List.of(
            egg(GuardianKind.PHOENIX, 0x9E251C, 0xF8B43A),
            egg(GuardianKind.DRAGON, 0x174F76, 0x7AE3E0),
            egg(GuardianKind.XUANWU, 0x263832, 0x79A679));

    private static Supplier<Item> item(String id) {
        // The registry builds each item from the given properties via the LoreItem constructor.
        return ModItems.ITEMS.registerItem(id, LoreItem::new,
                new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    }

    private static Supplier<Item> seal(String id, GuardianKind kind) {
        // Each seal item is built knowing its guardian kind.
        return ModItems.ITEMS.registerItem(id, p -> new GuardianRealmSealItem(p, kind),
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    /**
     * The switch covers every kind named here; calling get resolves the supplier, so these lookups
     * only work once registration has run.
     */
    public static Item seal(GuardianKind kind) {
        return switch (kind) {
            case PHOENIX -> CINDER_HEAVEN_SEAL.get();
            case DRAGON -> AZURE_EXPANSE_SEAL.get();
            case XUANWU -> BLACKSTONE_REACHES_SEAL.get();
        };
    }

    private static Supplier<Item> egg(GuardianKind kind, int base, int spots) {
        // Registered as kind id plus _spawn_egg; the entity type is passed as a supplier, so
        // ModEntities.guardian is called only when the egg needs it.
        return ModItems.ITEMS.register(kind.id + "_spawn_egg",
                () -> new DeferredSpawnEggItem(() -> ModEntities.guardian(kind),
                        base, spots, new Item.Properties()));
    }

    public static Item trophy(GuardianKind kind) {
        return switch (kind) {
            case PHOENIX -> PHOENIX_HEARTFEATHER.get();
            case DRAGON -> TIDE_DRAGON_PEARL.get();
            case XUANWU -> XUANWU_SHELL_FRAGMENT.get();
        };
    }

    public static Item imprint(GuardianKind kind) {
        return switch (kind) {
            case PHOENIX -> PHOENIX_DAO_IMPRINT.get();
            case DRAGON -> TIDAL_DAO_IMPRINT.get();
            case XUANWU -> XUANWU_DAO_IMPRINT.get();
        };
    }

    public static void init() {}
    private GuardianItems() {}
}
