// Stand-in for Minecraft's Stats (net.minecraft.stats): the vanilla statistic types.
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Builds each stat type directly without registering it, unlike Minecraft, which registers them in
 * the stat type registry.
 */
public final class Stats {
    public static final StatType<Block> BLOCK_MINED = new StatType<>(BuiltInRegistries.BLOCK, "minecraft.mined");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>(BuiltInRegistries.ITEM, "minecraft.crafted");
    public static final StatType<Item> ITEM_USED = new StatType<>(BuiltInRegistries.ITEM, "minecraft.used");
    public static final StatType<Item> ITEM_BROKEN = new StatType<>(BuiltInRegistries.ITEM, "minecraft.broken");
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>(BuiltInRegistries.ITEM, "minecraft.picked_up");
    public static final StatType<Item> ITEM_DROPPED = new StatType<>(BuiltInRegistries.ITEM, "minecraft.dropped");

    private Stats() {
    }
}
