/*
 * Builds the fixed list of guardian entries shared by both JEI categories. One hand-written
 * Jadeflame Qilin entry comes first, then one entry per GuardianKind, each carrying display
 * strings, item stacks and first-completion XP.
 */
package com.altarel.eternalcultivation.client.jei;

import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.item.GuardianItems;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public record GuardianHuntJeiRecipe(String id, String boss, String dimension, String sanctum,
                                    ItemStack egg, ItemStack seal, ItemStack trophy, ItemStack imprints,
                                    int experience)
{
    public static List<GuardianHuntJeiRecipe> all()
    {
        final List<GuardianHuntJeiRecipe> recipes = new ArrayList<>();
        // The Qilin entry grants 500 XP and shows four imprints as its reward.
        recipes.add(new GuardianHuntJeiRecipe("jadeflame_qilin", "Jadeflame Qilin", "Shattered Meridian", "Jadeflame Spring",
                new ItemStack(ModItems.JADEFLAME_QILIN_SPAWN_EGG.get()), new ItemStack(ModItems.SHATTERED_MERIDIAN_SEAL.get()),
                new ItemStack(ModItems.JADEFLAME_HEART.get()), new ItemStack(ModItems.CELESTIAL_BEAST_IMPRINT.get(), 4), 500));
        // Entries follow GuardianKind declaration order, and XP rises by 150 per ordinal: ordinal
        // 0 gives 650, ordinal 2 gives 950. The egg is fetched by ordinal, so it relies on
        // GuardianItems.EGGS following GuardianKind's order.
        for (final GuardianKind kind : GuardianKind.values())
            recipes.add(new GuardianHuntJeiRecipe(kind.id, kind.name, ModDimensions.guardianName(kind), kind.sanctum,
                    new ItemStack(GuardianItems.EGGS.get(kind.ordinal()).get()), new ItemStack(GuardianItems.seal(kind)),
                    new ItemStack(GuardianItems.trophy(kind)), new ItemStack(GuardianItems.imprint(kind), 4),
                    650 + kind.ordinal() * 150));
        // List.copyOf returns an unmodifiable list, so callers cannot add or remove entries.
        return List.copyOf(recipes);
    }
}
