/*
 * Keeps a worldseed stack's attunement progress, in seconds, in its custom data, clamped to
 * WorldheartOfferings.seconds for the seed's tier. An attuned seed always counts as complete.
 */
package com.altarel.eternalcultivation.innerworld;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class WorldseedAttunement {
    private static final String KEY = "eternal_cultivation:worldseed_seconds";
    private WorldseedAttunement() {}

    /**
     * Checks only that the key exists, so a stored 0 still counts.
     */
    public static boolean hasProgress(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(KEY);
    }

    public static int seconds(ItemStack stack) {
        if (!(stack.getItem() instanceof InnerWorldContent.SeedItem seed)) return 0;
        int total = WorldheartOfferings.seconds(seed.tier);
        if (seed.attuned) return total;
        // A missing key reads as 0; for a tier 2 seed (60 s), a stored 75 gives 60.
        return Math.clamp(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(KEY), 0, total);
    }

    public static void setSeconds(ItemStack stack, int seconds) {
        // Only single-item stacks of unattuned seeds are written; any other stack is left
        // unchanged.
        if (stack.getCount() != 1 || !(stack.getItem() instanceof InnerWorldContent.SeedItem seed) || seed.attuned) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(KEY, Math.clamp(seconds, 0, WorldheartOfferings.seconds(seed.tier))));
    }
}
