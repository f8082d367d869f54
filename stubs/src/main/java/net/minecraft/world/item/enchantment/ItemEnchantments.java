// Stand-in for Minecraft's ItemEnchantments (net.minecraft.world.item.enchantment): immutable enchantment -> level map of a stack.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/**
 * Unlike Minecraft's class, this one holds no tooltip-visibility flag, so equals compares only the
 * level map.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = enchantments;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    /** Copy with enchantment set to level (level 0 or less removes it). */
    public ItemEnchantments withLevel(Holder<Enchantment> enchantment, int level) {
        // Minecraft's class has no such method and changes levels through its Mutable builder.
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(enchantments);
        if (level <= 0) copy.remove(enchantment);
        else copy.put(enchantment, level);
        return copy.isEmpty() ? EMPTY : new ItemEnchantments(copy);
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return Collections.unmodifiableMap(enchantments).entrySet();
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof ItemEnchantments e && enchantments.equals(e.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }
}
