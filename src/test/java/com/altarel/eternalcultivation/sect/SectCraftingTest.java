package com.altarel.eternalcultivation.sect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import standin.HostMenus;

/** J25: a crafting table makes a sect altar only for a crafter sworn to that altar's path. */
class SectCraftingTest {
    static BlockPos table;

    /** Puts one ingredient in the grid's first slot, shift-clicks the result, closes the table; returns what the result slot showed. */
    static Item craft(Item ingredient) {
        ServerPlayer player = Host.serverPlayer();
        Host.give(new ItemStack(ingredient));
        Host.useBlock(table);
        int slot = 0;
        while (!player.getInventory().items.get(slot).is(ingredient)) slot++;
        HostMenus.clickSlot(slot < 9 ? 37 + slot : slot + 1, false);
        HostMenus.clickSlot(1, false);
        Item shown = HostMenus.clientSlots().get(0).getItem();
        HostMenus.clickSlot(0, true);
        Host.closeScreen();
        return shown;
    }

    static int count(Item item) {
        return Host.serverPlayer().getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void altarsFollowTheCraftersOath() {
        Host.boot();
        Host.closeScreen();
        Host.chat("/cultivationsect reset Dev");
        ServerPlayer player = Host.serverPlayer();
        table = player.blockPosition().north(2);
        Host.placeBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState());
        Item orthodox = ModBlocks.ORTHODOX_SECT_ALTAR.get().asItem(), demonic = ModBlocks.DEMONIC_SECT_ALTAR.get().asItem();
        assertEquals(Items.AIR, craft(Items.CHISELED_QUARTZ_BLOCK));
        assertEquals(Items.AIR, craft(Items.CHISELED_POLISHED_BLACKSTONE));

        player.setData(ModAttachments.CULTIVATION, player.getData(ModAttachments.CULTIVATION).withPath(CultivationPath.ORTHODOX));
        assertEquals(orthodox, craft(Items.CHISELED_QUARTZ_BLOCK));
        assertEquals(Items.AIR, craft(Items.CHISELED_POLISHED_BLACKSTONE));
        assertTrue(count(orthodox) > 0);
        assertEquals(0, count(demonic));
        assertTrue(count(Items.CHISELED_POLISHED_BLACKSTONE) >= 1);
        Host.chat("/cultivationsect reset Dev");
    }
}
