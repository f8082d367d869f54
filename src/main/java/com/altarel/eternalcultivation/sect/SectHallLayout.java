/*
 * Builds a read-only map from relative positions to block states for a 19×19 sect hall, in an
 * orthodox or a demonic style. create lays the shared grounds first and then the chosen variant's
 * building. Every placement goes through block, so a later write to the same position replaces the
 * earlier one. The entrance faces the z=0 side.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Block plans for the orthodox and demonic sect halls. */
public final class SectHallLayout {
    /**
     * Insertion-ordered, so iteration follows the first write to each position; an overwrite
     * changes the state but not the order.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

    private void block(int x, int y, int z, Block block) {
        blocks.put(new BlockPos(x, y, z), block.defaultBlockState());
    }

    /**
     * Fills the inclusive cuboid; each loop runs from the first coordinate up to the second, so a
     * first value above the second gives no blocks.
     */
    private void box(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++)
                    block(x, y, z, block);
    }

    public static Map<BlockPos, BlockState> create(boolean demonic) {
        var plan = new SectHallLayout();
        // Clears the whole volume above the floor first, so air is recorded at every position that
        // no later step claims.
        plan.box(0, 1, 0, 18, 13, 18, Blocks.AIR);
        plan.box(0, 0, 0, 18, 0, 18, demonic ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.STONE_BRICKS);
        var trim = demonic ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.CHISELED_QUARTZ_BLOCK;
        // Trim ring at y=1; the front row z=0 skips x=8..10, leaving a three-wide opening in line
        // with the path.
        for (int i = 0; i <= 18; i++) {
            plan.block(0, 1, i, trim);
            plan.block(18, 1, i, trim);
            plan.block(i, 1, 18, trim);
            if (i < 8 || i > 10)
                plan.block(i, 1, 0, trim);
        }
        // Corner posts at (2,2), (2,16), (16,2) and (16,16): two trim blocks with a lamp on top at
        // y=3.
        for (int x : new int[]{2, 16})
            for (int z : new int[]{2, 16}) {
                plan.box(x, 1, z, x, 2, z, trim);
                plan.block(x, 3, z, demonic ? Blocks.SHROOMLIGHT : Blocks.SEA_LANTERN);
            }
        // Central path x=8..10 from z=1 to z=16 replaces floor blocks and runs through the
        // building's doorway.
        plan.box(8, 0, 1, 10, 0, 16, demonic ? Blocks.RED_NETHER_BRICKS : Blocks.SMOOTH_QUARTZ);
        // The variant runs last so its blocks replace the shared air and floor.
        if (demonic)
            plan.demonic();
        else
            plan.orthodox();
        // The builder is local to this call, so nothing else holds a reference to the wrapped map.
        return Collections.unmodifiableMap(plan.blocks);
    }

    private void orthodox() {
        box(5, 1, 8, 13, 4, 16, Blocks.SMOOTH_QUARTZ);
        // Hollowing out the inset leaves one-block quartz walls, and the next box cuts a 3×3
        // doorway into the front wall.
        box(6, 1, 9, 12, 4, 15, Blocks.AIR);
        box(8, 1, 8, 10, 3, 8, Blocks.AIR);
        // Side walls x=5 and x=13 get glass at z=10..14, y=2..3; quartz pillars fill the four
        // outer corners up to y=4.
        for (int x : new int[]{5, 13}) {
            box(x, 2, 10, x, 3, 14, Blocks.CYAN_STAINED_GLASS);
            for (int z : new int[]{8, 16})
                box(x, 1, z, x, 4, z, Blocks.QUARTZ_PILLAR);
        }
        // Each tier rises one block and shrinks by one on every side, and the second box leaves a
        // one-block dark rim. Tier 0 spans x=3..15, z=6..18 at y=5; tier 3 spans x=6..12, z=9..15
        // at y=8.
        for (int tier = 0; tier < 4; tier++) {
            box(3 + tier, 5 + tier, 6 + tier, 15 - tier, 5 + tier, 18 - tier, Blocks.DARK_PRISMARINE);
            box(4 + tier, 5 + tier, 7 + tier, 14 - tier, 5 + tier, 17 - tier, Blocks.PRISMARINE_BRICKS);
        }
        box(8, 9, 11, 10, 9, 13, Blocks.SMOOTH_QUARTZ_SLAB);
        // The interior is air up to y=4, so this light hangs just under the roof.
        block(9, 4, 12, Blocks.SEA_LANTERN);
        box(6, 1, 15, 7, 2, 15, Blocks.BOOKSHELF);
        box(11, 1, 15, 12, 2, 15, Blocks.BOOKSHELF);
        block(9, 1, 14, ModBlocks.ORTHODOX_SECT_ALTAR.get());
        for (int x : new int[]{7, 11})
            block(x, 1, 12, ModBlocks.CULTIVATION_CUSHION.get());
        // Outside the hall: 3×3 light patches at x=3..5 and x=13..15, z=3..5, each with leaves on
        // its centre.
        for (int x : new int[]{3, 13})
            box(x, 0, 3, x + 2, 0, 5, Blocks.SEA_LANTERN);
        for (int x : new int[]{4, 14})
            block(x, 1, 4, Blocks.CHERRY_LEAVES);
    }

    private void demonic() {
        // Keeps cells within Manhattan distance 8 of (9,11) inside the square, giving an octagon.
        // Example: (5,7) has distance 4+4=8, so it is wall; (6,8) has distance 6, so it is
        // interior.
        for (int x = 4; x <= 14; x++)
            for (int z = 6; z <= 16; z++) {
                int distance = Math.abs(x - 9) + Math.abs(z - 11);
                if (distance > 8)
                    continue;
                block(x, 0, z, Blocks.RED_NETHER_BRICKS);
                if (distance == 8 || x == 4 || x == 14 || z == 6 || z == 16)
                    box(x, 1, z, x, 4, z, Blocks.POLISHED_BLACKSTONE_BRICKS);
                // The roof steps up: the full octagon at y=5, distance ≤6 at y=6, distance ≤4 at
                // y=7.
                block(x, 5, z, Blocks.POLISHED_BLACKSTONE);
                if (distance <= 6)
                    block(x, 6, z, Blocks.RED_NETHER_BRICKS);
                if (distance <= 4)
                    block(x, 7, z, Blocks.POLISHED_BLACKSTONE);
            }
        // Doorway in the front edge z=6, where x=6..12 are wall.
        box(8, 1, 6, 10, 3, 6, Blocks.AIR);
        for (int x : new int[]{4, 14})
            box(x, 2, 9, x, 3, 13, Blocks.RED_STAINED_GLASS);
        // These columns sit at distance 6, so they replace roof blocks at y=5..6, fill y=7, and
        // are capped above.
        for (int x : new int[]{6, 12})
            for (int z : new int[]{8, 14}) {
                box(x, 1, z, x, 7, z, Blocks.OBSIDIAN);
                block(x, 8, z, Blocks.SHROOMLIGHT);
                block(x, 9, z, Blocks.POLISHED_BLACKSTONE_WALL);
            }
        // Spire on top of the y=7 roof at distance 0.
        box(9, 8, 11, 9, 11, 11, Blocks.CHISELED_POLISHED_BLACKSTONE);
        block(9, 12, 11, Blocks.SHROOMLIGHT);
        block(9, 4, 11, Blocks.SHROOMLIGHT);
        block(9, 1, 13, ModBlocks.DEMONIC_SECT_ALTAR.get());
        for (int x : new int[]{7, 11}) {
            block(x, 1, 11, ModBlocks.CULTIVATION_CUSHION.get());
            box(x, 1, 15, x, 2, 15, Blocks.BOOKSHELF);
        }
        for (int x : new int[]{4, 14}) {
            box(x - 1, 0, 3, x + 1, 0, 4, Blocks.CRIMSON_NYLIUM);
            block(x, 1, 3, Blocks.CRIMSON_FUNGUS);
        }
    }
}
