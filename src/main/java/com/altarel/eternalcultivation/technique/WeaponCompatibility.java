/*
 * Decides which weapon-bound technique categories a held item satisfies, from vanilla tags, the
 * trident, and the mod's own item tags under the eternal_cultivation namespace. matches answers
 * for a given category, detectCategory infers one from the item, and requiredWeaponName supplies
 * the wording for the weapon a category expects.
 */
package com.altarel.eternalcultivation.technique;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WeaponCompatibility {
    public static final TagKey<Item> SWORDS = create("weapons/swords");
    public static final TagKey<Item> SABERS = create("weapons/sabers");
    public static final TagKey<Item> SPEARS = create("weapons/spears");

    private WeaponCompatibility() {}

    /**
     * An empty stack fails every category, even ones needing no weapon; any non-empty stack passes
     * every non-weapon category, and vanilla axes count as sabers.
     */
    public static boolean matches(ItemStack stack, TechniqueCategory category) {
        if (stack.isEmpty()) return false;
        return switch (category) {
            case SWORD -> stack.is(ItemTags.SWORDS) || stack.is(SWORDS);
            case SABER -> stack.is(ItemTags.AXES) || stack.is(SABERS);
            case SPEAR -> stack.is(Items.TRIDENT) || stack.is(SPEARS);
            default -> true;
        };
    }

    /**
     * An item in several tags resolves to SPEAR before SABER before SWORD; null means no weapon
     * category, as for an empty stack or a pickaxe.
     */
    public static TechniqueCategory detectCategory(ItemStack stack) {
        if (stack.is(SPEARS) || stack.is(Items.TRIDENT)) return TechniqueCategory.SPEAR;
        if (stack.is(SABERS) || stack.is(ItemTags.AXES)) return TechniqueCategory.SABER;
        if (stack.is(SWORDS) || stack.is(ItemTags.SWORDS)) return TechniqueCategory.SWORD;
        return null;
    }

    /**
     * The SABER text lists the axe because vanilla axes pass the saber check in matches.
     */
    public static String requiredWeaponName(TechniqueCategory category) {
        return switch (category) {
            case SWORD -> "sword";
            case SABER -> "saber, cleaver, machete, or axe";
            case SPEAR -> "spear or trident";
            default -> "correct weapon";
        };
    }

    /**
     * For example, "weapons/swords" becomes the item tag eternal_cultivation:weapons/swords.
     */
    private static TagKey<Item> create(String path) {
        return TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("eternal_cultivation", path));
    }
}
