/*
 * Crafts Source Stones at a table two blocks north of the player. The inventory is cleared first,
 * so every count starts at zero. Nine green become one blue, one red becomes nine yellow, and
 * eight green craft nothing and stay in the inventory.
 */
package com.altarel.eternalcultivation.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import com.altarel.eternalcultivation.CraftingTable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The lossless Source Stone conversion the stones' tooltips describe: nine of a colour up to one, one down to nine. */
class SourceStoneConversionTest {
    @Test
    void nineGreenMakeOneBlueOneRedMakesNineYellowAndEightMakeNothing() {
        Host.boot();
        Host.closeScreen();
        ServerPlayer player = Host.serverPlayer();
        // Indices 0 to 3 are bound to green, blue, yellow and red. Each conversion below steps one
        // index up or down.
        Item green = SourceContent.STONES.get(0).get(), blue = SourceContent.STONES.get(1).get();
        Item yellow = SourceContent.STONES.get(2).get(), red = SourceContent.STONES.get(3).get();
        player.getInventory().clearContent();
        BlockPos table = player.blockPosition().north(2);
        Host.placeBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState());

        assertEquals(blue, CraftingTable.craft(table, Collections.nCopies(9, green).toArray(Item[]::new)));
        assertEquals(1, player.getInventory().countItem(blue));
        assertEquals(0, player.getInventory().countItem(green));
        // The single red is consumed and yields nine yellow, the reverse of the nine-to-one step
        // above.
        assertEquals(yellow, CraftingTable.craft(table, red));
        assertEquals(9, player.getInventory().countItem(yellow));
        // Eight is one short of nine, so the table returns AIR and all eight green remain.
        assertEquals(Items.AIR, CraftingTable.craft(table, Collections.nCopies(8, green).toArray(Item[]::new)));
        assertEquals(8, player.getInventory().countItem(green));
    }
}
