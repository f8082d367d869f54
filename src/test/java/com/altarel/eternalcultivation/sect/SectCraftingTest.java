/*
 * Checks that a crafting table yields a sect altar only when the crafter's path matches that
 * altar. An unpledged player gets nothing from either chiseled block. An orthodox player gets the
 * orthodox altar from chiseled quartz but nothing from chiseled polished blackstone.
 */
package com.altarel.eternalcultivation.sect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.CraftingTable;
import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A crafting table makes a sect altar only for a crafter sworn to that altar's path. */
class SectCraftingTest {
    /**
     * Sums stack sizes over the main inventory list, so several stacks of one item count as their
     * total.
     */
    static int count(Item item) {
        return Host.serverPlayer().getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void altarsFollowTheCraftersOath() {
        Host.boot();
        Host.closeScreen();
        Host.chat("/cultivationsect reset Dev");
        ServerPlayer player = Host.serverPlayer();
        BlockPos table = player.blockPosition().north(2);
        Host.placeBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState());
        Item orthodox = ModBlocks.ORTHODOX_SECT_ALTAR.get().asItem(), demonic = ModBlocks.DEMONIC_SECT_ALTAR.get().asItem();
        // Right after the reset the player is unpledged, so both recipes return AIR, meaning no
        // result.
        assertEquals(Items.AIR, CraftingTable.craft(table, Items.CHISELED_QUARTZ_BLOCK));
        assertEquals(Items.AIR, CraftingTable.craft(table, Items.CHISELED_POLISHED_BLACKSTONE));

        // Only the orthodox path is set. The demonic recipe must still fail, and its blackstone
        // must stay in the inventory instead of being used up.
        player.setData(ModAttachments.CULTIVATION, player.getData(ModAttachments.CULTIVATION).withPath(CultivationPath.ORTHODOX));
        assertEquals(orthodox, CraftingTable.craft(table, Items.CHISELED_QUARTZ_BLOCK));
        assertEquals(Items.AIR, CraftingTable.craft(table, Items.CHISELED_POLISHED_BLACKSTONE));
        assertTrue(count(orthodox) > 0);
        assertEquals(0, count(demonic));
        assertTrue(count(Items.CHISELED_POLISHED_BLACKSTONE) >= 1);
        Host.chat("/cultivationsect reset Dev");
    }
}
