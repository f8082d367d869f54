package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.progression.SectActivities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Layout of the orthodox academy: a grand gate, ponds and cherry trees, an open teaching court, a library wing, an east hall,
 * a three-tier pagoda and an evening pavilion holding the sect altar. Built with {@link OrthodoxArchitecture}.
 */
public final class OrthodoxAcademyLayout {
    public static final int WIDTH = 129;
    public static final int DEPTH = 97;
    public static final int HEIGHT = 43;
    public static final int FOUNDATION = 24;

    /** Position of the orthodox sect altar on the evening pavilion's dais. */
    public static final BlockPos ALTAR = new BlockPos(64, 5, 81);

    /**
     * Each entry is one block above a floor placed in build(). For example, the library's upper
     * deck is at y 9, so that resident is at y 10.
     */
    public static final List<BlockPos> RESIDENTS = List.of(
            new BlockPos(64, 4, 77),   // evening pavilion, before the altar
            new BlockPos(58, 1, 21),   // at the grand gate
            new BlockPos(70, 1, 21),   // at the grand gate
            new BlockPos(64, 2, 43),   // centre of the teaching court
            new BlockPos(19, 2, 44),   // ground floor of the library wing
            new BlockPos(19, 10, 44),  // upper floor of the library wing
            new BlockPos(105, 2, 35),  // east hall
            new BlockPos(107, 2, 70),  // pagoda, ground tier
            new BlockPos(107, 13, 70), // pagoda, second tier
            new BlockPos(40, 4, 76)    // west side of the evening pavilion
    );

    /**
     * Built at most once and then shared by every caller; volatile makes the finished plan visible
     * to other threads after the lock is released.
     */
    private static volatile DemonicSectLayout.Plan cached;

    public static DemonicSectLayout.Plan plan() {
        // The volatile field is read once into a local, so the fast path returns without taking
        // the lock.
        DemonicSectLayout.Plan current = cached;
        if (current == null) {
            synchronized (OrthodoxAcademyLayout.class) {
                // Checked again under the lock so that two threads arriving together still run
                // build() only once.
                if (cached == null) {
                    cached = build();
                }
                current = cached;
            }
        }
        return current;
    }

    private static DemonicSectLayout.Plan build() {
        OrthodoxArchitecture a = new OrthodoxArchitecture(WIDTH, DEPTH, HEIGHT, true);
        a.base();
        a.perimeter(48, 80);

        // Grand gate: a paved approach, posts and beams under a roof, with hanging lanterns.
        a.box(59, 0, 0, 69, 0, 65, Blocks.POLISHED_DIORITE);
        a.box(63, 0, 0, 65, 0, 65, Blocks.CHISELED_STONE_BRICKS);
        for (int x : new int[]{48, 56, 72, 80}) {
            for (int z : new int[]{8, 14}) {
                a.post(x, z, 1, 7);
            }
        }
        for (int z : new int[]{8, 14}) {
            a.beam(48, 80, 7, z);
        }
        a.box(48, 7, 8, 80, 7, 14, Blocks.DARK_OAK_PLANKS);
        a.roof(45, 5, 83, 17, 8);
        for (int x : new int[]{52, 61, 67, 76}) {
            a.hanging(x, 4, 11);
        }

        // Gardens of the main yard: two ponds and cherry trees.
        a.pond(10, 14, 34, 23);
        a.pond(94, 14, 118, 23);
        for (int x : new int[]{40, 88}) {
            a.cherry(x, 22, 6, 4);
        }
        a.cherry(20, 8, 6, 4);
        a.cherry(108, 8, 6, 4);

        // ── Grand boulevard and the open teaching court ──────────────────────────
        a.box(41, 1, 30, 87, 1, 57, Blocks.POLISHED_DIORITE);
        for (int x = 41; x <= 87; x++) {
            for (int z = 30; z <= 57; z++) {
                int dx = Math.abs(x - 64);
                int dz = Math.abs(z - 43);
                if (x == 41 || x == 87 || z == 30 || z == 57) {
                    a.put(x, 1, z, Blocks.DARK_PRISMARINE);
                } else if ((dx == 6 && dz <= 6) || (dz == 6 && dx <= 6) || dx <= 1 || dz <= 1) {
                    a.put(x, 1, z, Blocks.CHISELED_STONE_BRICKS);
                }
            }
        }
        for (int x = 59; x <= 69; x++) {
            a.put(x, 1, 29, a.stair(Blocks.STONE_BRICK_STAIRS, Direction.SOUTH));
            a.put(x, 1, 58, a.stair(Blocks.STONE_BRICK_STAIRS, Direction.NORTH));
        }
        for (int z = 40; z <= 46; z++) {
            a.put(40, 1, z, a.stair(Blocks.STONE_BRICK_STAIRS, Direction.EAST));
            a.put(88, 1, z, a.stair(Blocks.STONE_BRICK_STAIRS, Direction.WEST));
        }
        for (int x : new int[]{45, 83}) {
            a.bench(x, 1, 26, Direction.SOUTH);
            a.bench(x, 1, 61, Direction.NORTH);
        }
        for (int x : new int[]{38, 90}) {
            for (int z : new int[]{29, 57}) {
                a.lampPost(x, 0, z);
            }
        }

        // West: the library wing — windows, bookshelves and an upper study balcony.
        a.shell(11, 31, 27, 57, 1, 14, true, true);
        a.box(12, 9, 32, 26, 9, 56, Blocks.SPRUCE_PLANKS);
        for (int z = 33; z <= 55; z += 4) {
            a.window(11, 11, z, Direction.WEST);
            a.window(27, 11, z, Direction.EAST);
        }
        a.box(28, 9, 34, 32, 9, 55, Blocks.SPRUCE_PLANKS);
        for (int z = 34; z <= 55; z++) {
            a.put(32, 10, z, Blocks.DARK_OAK_FENCE);
        }
        // These cuts open the library wall at x 27 so the balcony at y 9 connects to the upper
        // floor.
        a.box(27, 10, 35, 27, 13, 37, Blocks.AIR);
        a.box(28, 12, 35, 28, 12, 37, Blocks.AIR);
        // A stone stair to the study balcony.
        for (int s = 1; s <= 9; s++) {
            for (int x = 29; x <= 31; x++) {
                a.box(x, 1, 24 + s, x, s - 1, 24 + s, Blocks.STONE_BRICKS);
                a.put(x, s, 24 + s, a.stair(Blocks.STONE_BRICK_STAIRS, Direction.SOUTH));
            }
        }
        // Scholar dorms on both floors.
        for (int y : new int[]{2, 10}) {
            for (int x : new int[]{14, 24}) {
                for (int z : new int[]{36, 43, 51}) {
                    a.bed(x, y, z);
                }
            }
        }
        for (int z : new int[]{35, 43, 53}) {
            a.hanging(19, 6, z);
            a.hanging(19, 12, z);
        }
        a.box(13, 2, 56, 17, 4, 56, Blocks.BOOKSHELF);
        a.box(21, 10, 56, 25, 12, 56, Blocks.BOOKSHELF);

        // East: a hall with flower pots, cauldrons, a crafting table and a lectern.
        a.shell(97, 30, 117, 42, 1, 6, true, true);
        a.box(99, 2, 40, 115, 2, 40, Blocks.SPRUCE_PLANKS);
        for (int x : new int[]{101, 107, 113}) {
            a.put(x, 3, 40, Blocks.FLOWER_POT);
            a.put(x, 2, 37, Blocks.CAULDRON);
        }
        a.put(99, 2, 33, Blocks.CRAFTING_TABLE);
        a.put(115, 2, 33, Blocks.LECTERN);

        // ── Pagoda: three square tiers, each one narrower than the one below ──
        for (int tier = 0; tier < 3; tier++) {
            // The half-widths are 9, 8 and 7 and the floors are at y 1, 12 and 23. The smallest
            // tier spans x 100..114, so the fixed lecterns, cushions and the ladder at x 112 fit
            // inside every tier.
            int r = 9 - tier;
            int floor = 1 + tier * 11;
            if (tier > 0) {
                // Each upper tier stands on a two-block deck just below its floor, at y 10–11 and
                // y 21–22.
                a.box(107 - r, floor - 2, 70 - r, 107 + r, floor - 1, 70 + r, Blocks.DARK_OAK_PLANKS);
            }
            // The two flags are true only for the ground tier.
            a.shell(107 - r, 70 - r, 107 + r, 70 + r, floor, 6, tier == 0, tier == 0);
            // Bookshelves, lecterns and cultivation cushions on every tier.
            a.box(108 - r, floor + 1, 69 + r, 106 + r, floor + 3, 69 + r, Blocks.BOOKSHELF);
            for (int x : new int[]{104, 108}) {
                a.put(x, floor + 1, 68, Blocks.LECTERN);
                a.put(x, floor + 1, 71, ModBlocks.CULTIVATION_CUSHION.get());
            }
        }
        a.ladder(112, 73, 2, 27);

        // ── The evening pavilion: a raised hall of cushions under a wide roof ──
        a.box(33, 1, 67, 91, 3, 88, Blocks.STONE_BRICKS);
        a.box(33, 3, 67, 91, 3, 88, Blocks.POLISHED_DIORITE);
        a.shell(35, 72, 89, 85, 3, 7, false, true);
        a.box(61, 4, 72, 67, 8, 72, Blocks.AIR); // wide opening to the steps
        a.box(36, 3, 68, 88, 3, 71, Blocks.SPRUCE_PLANKS);
        for (int x : new int[]{35, 43, 51, 77, 85, 89}) {
            a.post(x, 68, 4, 10);
        }
        a.beam(35, 89, 10, 68);
        a.roof(32, 65, 92, 72, 11);
        for (int x = 39; x <= 87; x += 8) {
            a.hanging(x, 7, 69);
        }
        a.stepsSouth(64, 5, 64, 0, 3);
        a.box(59, 3, 67, 69, 3, 71, Blocks.POLISHED_DIORITE);
        a.cushions(40, 56, 75, 79, 4);
        a.cushions(72, 84, 75, 79, 4);

        // ── Altar dais: a flat stone deck carrying the sect altar ────────────────────────────
        a.box(62, 4, 80, 66, 4, 82, Blocks.STONE_BRICKS);
        a.put(ALTAR.getX(), ALTAR.getY(), ALTAR.getZ(), ModBlocks.ORTHODOX_SECT_ALTAR.get());
        // A broad stair onto the deck.
        for (int x = 62; x <= 66; x++) {
            a.put(x, 4, 79, a.stair(Blocks.STONE_BRICK_STAIRS, Direction.SOUTH));
        }

        // Two bookshelf walls behind the dais.
        a.box(38, 4, 84, 48, 6, 84, Blocks.BOOKSHELF);
        a.box(76, 4, 84, 86, 6, 84, Blocks.BOOKSHELF);

        // Covered garden gallery.
        a.gallery(7, 30, 83);

        // West pavilion and its stone walk.
        a.pavilion(20, 77, 5, 1);
        a.box(18, 1, 70, 22, 1, 71, Blocks.STONE_BRICKS);

        // Cherry trees at the back corners.
        a.cherry(32, 87, 7, 4);
        a.cherry(108, 87, 7, 4);

        // Activity blocks: the centre of the teaching court, and the desk in the east hall.
        a.put(64, 1, 43, SectActivities.court(false));
        // This uses the same position as the lectern placed in the east hall and comes after it.
        a.put(115, 2, 33, SectActivities.desk(false));

        return a.finish(RESIDENTS);
    }
}
