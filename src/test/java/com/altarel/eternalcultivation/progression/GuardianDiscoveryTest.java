/*
 * Checks the guardian discoveries. The first test builds the realm-2 chronicle in the Blackstone
 * Reaches: a core and four rune nodes, each node given a rune value. Starting a reading and using
 * a node out of order breaks it. Using the nodes in rune order then yields the mosaics, experience
 * bottles and the advancement. The second test asks world generation for the realm-0 discovery in
 * the Azure Expanse and checks that its corner block is prismarine bricks.
 */
package com.altarel.eternalcultivation.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostAdvancements;
import standin.HostMoves;
import standin.HostWorldgen;

/** A discovery generates in its realm; the Sealed Chronicle's runes read in the guardians' order give mosaics, supplies and the advancement. */
class GuardianDiscoveryTest {
    @Test
    void runesInOrderRecoverTheChronicle() {
        Host.boot();
        assertTrue(HostMoves.travel(ModDimensions.BLACKSTONE_REACHES, 0.5, 71, 6.5));
        BlockPos core = new BlockPos(0, 70, 0);
        // Index 2 selects the realm-2 core, nodes and decor used throughout this test.
        Host.placeBlock(core, GuardianDiscoveries.CORES.get(2).get().defaultBlockState());
        // Node i holds runes[i], so reading by rune value 0, 1, 2, 3 means using nodes 1, 3, 0, 2.
        int[] runes = {2, 0, 3, 1}; // west Movement, north Life, east Stability, south Renewal
        for (int i = 0; i < 4; i++) {
            Host.placeBlock(GuardianDiscoveries.node(core, i),
                    GuardianDiscoveries.NODES.get(2).get().defaultBlockState().setValue(GuardianDiscoveries.VALUE, runes[i]));
        }
        Host.useBlock(core);
        assertTrue(Host.chatLines().getLast().startsWith("Reading begun."));
        // Node 0 holds rune 2, not the first rune, so this use breaks the reading and the
        // advancement stays undone.
        Host.useBlock(GuardianDiscoveries.node(core, 0));
        assertTrue(Host.chatLines().getLast().startsWith("The story loses its thread."));
        assertFalse(HostAdvancements.done("eternal_cultivation:exploration/discovery_2"));

        // Nodes 1, 3, 0, 2 hold runes 0, 1, 2, 3 in turn, the correct order.
        for (int index : new int[] {1, 3, 0, 2}) Host.useBlock(GuardianDiscoveries.node(core, index));
        assertTrue(Host.chatLines().getLast().startsWith("Chronicle recovered: 16 decorative mosaics"), Host.chatLines().getLast());
        Inventory inventory = Host.serverPlayer().getInventory();
        assertEquals(16, inventory.countItem(GuardianDiscoveries.DECOR.get(2).get().asItem()));
        // The reward is 16 mosaics of this realm's decor and 8 experience bottles.
        assertEquals(8, inventory.countItem(Items.EXPERIENCE_BOTTLE));
        assertTrue(HostAdvancements.done("eternal_cultivation:exploration/discovery_2"));
        // Returns to the overworld at the end of the test.
        HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
    }

    @Test
    void discoveryGeneratesThroughItsStructureSetOnItsRealmsGround() {
        ServerLevel azure = Host.level(ModDimensions.AZURE_EXPANSE);
        // Finds a start of this structure with a search value of 32 and expects it to be valid.
        StructureStart start = HostWorldgen.explore(azure, "eternal_cultivation:guardian_discovery_0", 32);
        assertTrue(start.isValid());
        BoundingBox box = start.getBoundingBox();
        // Checks the block at the bounding box's minimum corner.
        assertTrue(azure.getBlockState(new BlockPos(box.minX(), box.minY(), box.minZ())).is(Blocks.PRISMARINE_BRICKS));
    }
}
