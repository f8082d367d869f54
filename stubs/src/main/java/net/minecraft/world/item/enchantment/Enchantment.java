// Stand-in for Minecraft's Enchantment (net.minecraft.world.item.enchantment): a data-driven enchantment's name and level cap.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * Only a name and a level cap are kept; Minecraft's record also carries the definition, exclusive
 * set and effects.
 */
public class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    @Override
    public String toString() {
        return "Enchantment " + description.getString();
    }
}
