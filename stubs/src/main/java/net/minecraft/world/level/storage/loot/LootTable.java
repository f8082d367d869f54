// Stand-in for Minecraft's LootTable (net.minecraft.world.level.storage.loot): a named table; holds no loot rules.
package net.minecraft.world.level.storage.loot;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
