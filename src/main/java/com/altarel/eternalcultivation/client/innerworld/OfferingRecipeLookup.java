/*
 * Holds one callback that shows recipes for an offering item. The screen checks available for its
 * tooltip hint, and open passes a copy of a clicked item.
 */
package com.altarel.eternalcultivation.client.innerworld;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

public final class OfferingRecipeLookup {
    private static Consumer<ItemStack> opener;

    private OfferingRecipeLookup() {
    }

    public static void register(Consumer<ItemStack> value) {
        opener=value;
    }

    public static boolean available() {
        return opener != null;
    }

    public static boolean open(ItemStack stack) {
        if(opener==null || stack.isEmpty()) return false;
        opener.accept(stack.copy());
        return true;
    }
}
