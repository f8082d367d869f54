/*
 * Lazily builds, once, a fixed block-by-block plan of a walled compound inside a local box
 * spanning x 0–96, y 0–44 and z 0–112. build() runs on a fresh instance and writes everything into
 * one position-to-state map: the ground layer first, then wall, gate, towers, galleries, halls
 * with furnishings, courtyard, gardens and the raised main hall. A later write at a position
 * replaces the earlier one, so call order decides what survives. Hanging lanterns are only queued
 * during building and get chained to the structure above them at the end. The finished map is also
 * split into 16×16 column groups so a caller can fetch one chunk's entries, and plan() caches the
 * result.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.progression.SectActivities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

public final class DemonicSectLayout {
    /**
     * put() treats WIDTH and DEPTH as exclusive limits on x and z but HEIGHT as an inclusive limit
     * on y, so valid positions are x 0–96, z 0–112 and y 0–44.
     */
    public static final int WIDTH = 97,  DEPTH = 113, HEIGHT = 44, FOUNDATION = 24;
    /**
     * build() places the altar block here, on top of the three-block dais it lays at y 5 inside
     * the main hall.
     */
    public static final BlockPos ALTAR = new BlockPos(48, 6, 94);
    /**
     * build() forces each of these positions and the one above it to air, giving a two-block-high
     * free space wherever it falls.
     */
    public static final List<BlockPos> RESIDENTS = List.of(
            new BlockPos(48, 5, 91),
            new BlockPos(42, 1, 19),
            new BlockPos(54, 1, 19),
            new BlockPos(38, 1, 42),
            new BlockPos(58, 1, 42),
            new BlockPos(23, 2, 35),
            new BlockPos(73, 2, 35),
            new BlockPos(75, 2, 70));

    public record Sign(BlockPos pos, String first, String second, String third, String fourth) {}
    public static final List<Sign> SIGNS = List.of();

    /**
     * blocks is the whole layout. chunks holds the same entries grouped under key(x >> 4, z >> 4)
     * of each position.
     */
    public record Plan(Map<BlockPos, BlockState> blocks, Map<Long, List<Map.Entry<BlockPos, BlockState>>> chunks) {
        /**
         * x and z are chunk indices in the layout's local grid, not block coordinates; the altar
         * at (48, 6, 94) is in chunk (3, 5). An index with no blocks gives an empty list rather
         * than null.
         */
        public List<Map.Entry<BlockPos, BlockState>> chunk(int x, int z) {
            return chunks.getOrDefault(key(x, z), List.of());
        }
    }

    /**
     * Double-checked locking: the volatile field makes a plan assigned inside the lock fully
     * visible to threads that read it without locking. Copying it to a local avoids a second
     * volatile read on the fast path.
     */
    private static volatile Plan cached;
    public static Plan plan() {
        Plan current = cached;
        if (current != null) return current;
        synchronized (DemonicSectLayout.class) {
            // Re-checked under the lock so two threads racing past the first check still build
            // only one plan.
            if (cached == null) cached = new DemonicSectLayout().build();
            return cached;
        }
    }
    /**
     * x fills the high 32 bits. z is masked to its low 32 bits so a negative z cannot sign-extend
     * over x; (3, 5) becomes 0x0000000300000005.
     */
    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * Insertion-ordered: overwriting a key replaces the state but keeps the position's first slot.
     * The chunk lists in build() follow this order.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    /**
     * Lantern positions already shifted one block down by pendant(); they are only filled in by
     * hangPendants().
     */
    private final List<BlockPos> pendants = new ArrayList<>();
    private final BlockState column, roof, roofStair, lattice, lantern, redLeaves;

    public DemonicSectLayout() {
        column = optional("chipped:tiled_dark_prismarine_column", Blocks.DARK_PRISMARINE);
        roof = optional("rechiseled:crimson_planks_tiles_connecting", Blocks.RED_NETHER_BRICKS);
        roofStair = optional("rechiseled:crimson_planks_brick_pattern_stairs_connecting", Blocks.RED_NETHER_BRICK_STAIRS);
        lattice = optional("chipped:twisted_crimson_trapdoor", Blocks.CRIMSON_TRAPDOOR);
        lantern = optional("chipped:white_paper_lantern", Blocks.LANTERN);
        // PERSISTENT keeps placed leaves from decaying even though few logs are nearby; the nether
        // wart fallback has no such property and is used unchanged.
        redLeaves = persistent(optional("ars_nouveau:red_archwood_leaves", Blocks.NETHER_WART_BLOCK));
    }

    private static BlockState persistent(BlockState state) {
        return state.hasProperty(LeavesBlock.PERSISTENT)
                ? state.setValue(LeavesBlock.PERSISTENT, true) : state;
    }

    /**
     * Resolves a block by id and uses its default state when the registry has it, otherwise the
     * vanilla fallback. ResourceLocation.parse rejects malformed ids with an exception rather than
     * falling back.
     */
    private static BlockState optional(String id, Block fallback) {
        ResourceLocation key = ResourceLocation.parse(id);
        return BuiltInRegistries.BLOCK.containsKey(key)
                ? BuiltInRegistries.BLOCK.get(key).defaultBlockState()
                : fallback.defaultBlockState();
    }

    private void put(int x, int y, int z, Block block) { put(x, y, z, block.defaultBlockState()); }

    /**
     * Any out-of-bounds write aborts the whole build, so a layout mistake surfaces at once instead
     * of placing a block outside the footprint.
     */
    private void put(int x, int y, int z, BlockState state) {
        if (x < 0 || x >= WIDTH || z < 0 || z >= DEPTH || y < 0 || y > HEIGHT)
            throw new IllegalArgumentException("Sect block outside bounds: " + x + "," + y + "," + z);
        blocks.put(new BlockPos(x, y, z), state);
    }

    private void box(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        box(x1, y1, z1, x2, y2, z2, block.defaultBlockState());
    }

    /**
     * Both corners are inclusive and each lower bound must not exceed its upper bound; a reversed
     * range places nothing.
     */
    private void box(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) put(x, y, z, state);
    }

    private BlockState stair(Block block, Direction facing) {
        return block.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    /**
     * Uses the resolved roof stair when it has a stair facing. Otherwise it uses vanilla red
     * nether brick stairs so the roof slope still gets oriented steps.
     */
    private BlockState roofStep(Direction facing) {
        return roofStair.hasProperty(StairBlock.FACING)
                ? roofStair.setValue(StairBlock.FACING, facing)
                : stair(Blocks.RED_NETHER_BRICK_STAIRS, facing);
    }

    /**
     * Occupies base..base+height: a chiseled foot at base, column blocks between, a bamboo mosaic
     * cap on top. post(x, 1, z, 5) fills y 1–6; with height 1 the column range is empty.
     */
    private void post(int x, int base, int z, int height) {
        put(x, base, z, Blocks.CHISELED_POLISHED_BLACKSTONE);
        box(x, base + 1, z, x, base + height - 1, z, column);
        put(x, base + height, z, Blocks.BAMBOO_MOSAIC);
    }

    /**
     * Four blocks tall from y to y+3, with an open crimson trapdoor on each horizontal side of the
     * shroomlight at y+2.
     */
    private void lamp(int x, int y, int z) {
        put(x, y, z, Blocks.POLISHED_BLACKSTONE_BRICK_WALL);
        put(x, y + 1, z, Blocks.CHISELED_POLISHED_BLACKSTONE);
        put(x, y + 2, z, Blocks.SHROOMLIGHT);
        put(x, y + 3, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState trap = Blocks.CRIMSON_TRAPDOOR.defaultBlockState()
                    .setValue(TrapDoorBlock.FACING, d).setValue(TrapDoorBlock.OPEN, true);
            put(x + d.getStepX(), y + 2, z + d.getStepZ(), trap);
        }
    }

    /** Queued hanging lights; every chain needs structure above it. */
    private void pendant(int x, int y, int z) {
        // Stores y-1, so the lantern ends up one block below the y given; pendant(x, 10, z) hangs
        // its lantern at y 9.
        pendants.add(new BlockPos(x, y - 1, z));
    }

    /**
     * Must run after every structure is placed, since it searches upward from just above each
     * lantern for the first non-air block, with missing positions counting as air. It fills the
     * gap with chains and puts the lantern below them. For the main hall's pendant(44, 10, 84),
     * the lantern sits at y 9, the scan stops at the beam at y 13, and chains fill y 10–12.
     * Finding nothing up to HEIGHT aborts the build.
     */
    private void hangPendants() {
        for (BlockPos p : pendants) {
            int anchor = p.getY() + 1;
            while (anchor <= HEIGHT && blocks.getOrDefault(new BlockPos(p.getX(), anchor, p.getZ()),
                    Blocks.AIR.defaultBlockState()).isAir()) anchor++;
            if (anchor > HEIGHT) throw new IllegalStateException("Unanchored sect lantern: " + p);
            for (int y = p.getY() + 1; y < anchor; y++) put(p.getX(), y, p.getZ(), Blocks.CHAIN);
            // Sets the hanging state only when the resolved lantern block supports it; a modded
            // lantern without the property is placed as is.
            BlockState light = lantern.hasProperty(LanternBlock.HANGING)
                    ? lantern.setValue(LanternBlock.HANGING, true) : lantern;
            put(p.getX(), p.getY(), p.getZ(), light);
        }
    }

    /**
     * A row of stripped dark oak logs laid along the X axis from x1 to x2 at one y and z.
     */
    private void beam(int x1, int x2, int y, int z) {
        box(x1, y, z, x2, y, z, Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
    }

    /**
     * Top-half slabs across x1..x2, then full planks overwrite the two end positions.
     */
    private void counter(int x1, int x2, int y, int z, Block planks, Block slab) {
        box(x1, y, z, x2, y, z, slab.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        put(x1, y, z, planks); put(x2, y, z, planks);
    }

    /** Concentric shingled roof with a ridge along the longer axis. */
    private void roof(int x1, int z1, int x2, int z2, int base) {
        // Ring count to the centre along the shorter side; it limits how far the stepped rings run
        // and where the ridge line sits.
        int max = Math.min((x2 - x1) / 2, (z2 - z1) / 2);
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                // d is the ring index, meaning the distance to the nearest edge. Rings 0–2 stay at
                // base, each later ring rises one block, and the slope flattens from ring 8 at
                // base+6.
                int dx = Math.min(x - x1, x2 - x), dz = Math.min(z - z1, z2 - z);
                int d = Math.min(dx, dz);
                // Only on the outer ring within two blocks of a corner: the corner block is lifted
                // 2 and its neighbours 1. The loop below fills roof blocks under them so the
                // raised eave is not floating.
                int lift = d == 0 && Math.max(dx, dz) < 3 ? (Math.max(dx, dz) == 0 ? 2 : 1) : 0;
                int y = base + Math.max(0, Math.min(d, 8) - 2) + lift;
                for (int support = base; support < base + lift; support++) put(x, support, z, roof);
                // Steps face toward the nearer edge on the axis where that edge is closer; ties
                // use the z edges.
                Direction facing = dx < dz
                        ? (x - x1 < x2 - x ? Direction.EAST : Direction.WEST)
                        : (z - z1 < z2 - z ? Direction.SOUTH : Direction.NORTH);
                // Outer ring gets slabs, rings 3 up to min(max, 8)-1 get stairs, and every other
                // ring, including the flat top, gets full roof blocks.
                BlockState state = d == 0 ? Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState()
                        : d >= 3 && d < Math.min(max, 8) ? roofStep(facing) : roof;
                put(x, y, z, state);
                // Ring 1 is at base height, so this hangs a top slab just under it as an eave
                // soffit. It skips positions already holding a beam log or a post cap so those
                // stay visible.
                if (d == 1) {
                    BlockState existing = blocks.getOrDefault(new BlockPos(x, y - 1, z), Blocks.AIR.defaultBlockState());
                    if (!existing.is(Blocks.STRIPPED_DARK_OAK_LOG) && !existing.is(Blocks.BAMBOO_MOSAIC))
                        put(x, y - 1, z, Blocks.CRIMSON_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
                }
            }
        }
        // The ridge runs along x when the x span is at least the z span. Each end gets a finial of
        // roof block, bamboo mosaic cap and wall. For the first hall's roof(12, 26, 34, 49, 8),
        // spans 22 by 23 give max 11 and take the z branch: slabs at x 23, y 15, z 37–38, with
        // finials at z 36 and 39.
        if (x2 - x1 >= z2 - z1) {
            int z = (z1 + z2) / 2; int y = base + Math.max(0, Math.min(max, 8) - 2) + 1;
            box(x1 + max, y, z, x2 - max, y, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
            for (int x : new int[]{x1 + max - 1, x2 - max + 1}) {
                put(x, y - 1, z, roof); put(x, y, z, Blocks.BAMBOO_MOSAIC); put(x, y + 1, z, Blocks.POLISHED_BLACKSTONE_WALL);
            }
        } else {
            int x = (x1 + x2) / 2; int y = base + Math.max(0, Math.min(max, 8) - 2) + 1;
            box(x, y, z1 + max, x, y, z2 - max, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
            for (int z : new int[]{z1 + max - 1, z2 - max + 1}) {
                put(x, y - 1, z, roof); put(x, y, z, Blocks.BAMBOO_MOSAIC); put(x, y + 1, z, Blocks.POLISHED_BLACKSTONE_WALL);
            }
        }
    }

    /**
     * Two orange glass blocks, then an open lattice trapdoor one block out in the face direction
     * beside the upper pane. It is added only if the resolved lattice block has both trapdoor
     * properties.
     */
    private void window(int x, int y, int z, Direction face) {
        put(x, y, z, Blocks.ORANGE_STAINED_GLASS);
        put(x, y + 1, z, Blocks.ORANGE_STAINED_GLASS);
        if (lattice.hasProperty(TrapDoorBlock.FACING) && lattice.hasProperty(TrapDoorBlock.OPEN)) {
            put(x + face.getStepX(), y + 1, z + face.getStepZ(),
                    lattice.setValue(TrapDoorBlock.FACING, face).setValue(TrapDoorBlock.OPEN, true));
        }
    }

    /**
     * x1..z2 is the wall footprint and floor is the floor level. A foundation one block wider on
     * every side runs from y 1 up to floor, walls stand wallHeight high and are hollowed, and the
     * roof overhangs by three.
     */
    private void hall(int x1, int z1, int x2, int z2, int floor, int wallHeight) {
        box(x1 - 1, 1, z1 - 1, x2 + 1, floor, z2 + 1, Blocks.POLISHED_BLACKSTONE_BRICKS);
        box(x1, floor, z1, x2, floor, z2, Blocks.DARK_OAK_PLANKS);
        box(x1, floor + 1, z1, x2, floor + wallHeight, z2, Blocks.POLISHED_TUFF);
        box(x1 + 1, floor + 1, z1 + 1, x2 - 1, floor + wallHeight, z2 - 1, Blocks.AIR);
        int center = (x1 + x2) / 2;
        // Opens a doorway five wide and four high in the front wall, centred on x.
        box(center - 2, floor + 1, z1, center + 2, floor + 4, z1, Blocks.AIR);
        // Posts every four blocks, with height wallHeight-1 so each cap lands exactly on the top
        // wall course.
        for (int x : new int[]{x1, x2}) for (int z = z1; z <= z2; z += 4) post(x, floor + 1, z, wallHeight - 1);
        for (int x = x1; x <= x2; x += 4) { post(x, floor + 1, z1, wallHeight - 1); post(x, floor + 1, z2, wallHeight - 1); }
        // Cleared again because front-wall posts can land in the doorway; for the first hall,
        // center 23 coincides with the post at x 23.
        box(center - 2, floor + 1, z1, center + 2, floor + 4, z1, Blocks.AIR);
        for (int z = z1 + 2; z < z2; z += 4) {
            window(x1, floor + 2, z, Direction.WEST);
            window(x2, floor + 2, z, Direction.EAST);
        }
        // Front windows skip the doorway area, anything within three blocks of the centre column.
        for (int x = x1 + 2; x < x2; x += 4) if (Math.abs(x - center) > 3) window(x, floor + 2, z1, Direction.NORTH);
        box(x1, floor + wallHeight, z1, x2, floor + wallHeight, z1, Blocks.CRIMSON_PLANKS);
        box(x1, floor + wallHeight, z2, x2, floor + wallHeight, z2, Blocks.CRIMSON_PLANKS);
        box(x1, floor + wallHeight, z1, x1, floor + wallHeight, z2, Blocks.CRIMSON_PLANKS);
        box(x2, floor + wallHeight, z1, x2, floor + wallHeight, z2, Blocks.CRIMSON_PLANKS);
        roof(x1 - 3, z1 - 3, x2 + 3, z2 + 3, floor + wallHeight + 1);
        for (int z : new int[]{z1 + 3, z2 - 3}) beam(x1, x2, floor + wallHeight, z);
        for (int x : new int[]{x1 + 3, x2 - 3}) {
            pendant(x, floor + wallHeight - 1, z1 + 3);
            pendant(x, floor + wallHeight - 1, z2 - 3);
        }
        // A flight of floor steps climbing toward the front wall, ending just outside the
        // foundation. With floor 1 that is a single step at z1-2. With floor 4 and z1 78 it runs
        // from y 1 at z 74 up to y 4 at z 77.
        for (int step = 0; step < floor; step++) for (int x = center - 2; x <= center + 2; x++)
            put(x, step + 1, z1 - floor + step - 1, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
        box(center - 2, floor, z1 - 1, center + 2, floor, z1 - 1, Blocks.POLISHED_BLACKSTONE_BRICKS);
    }

    /**
     * A two-storey gate over the gap wall() leaves in the north wall at x 37–59. Four post columns
     * stand on z 8 and z 16, an upper storey rises on shorter posts, and each storey gets a roof.
     * Lanterns hang under the lower beams and two lamps stand outside at z 4.
     */
    private void gate() {
        for (int x : new int[]{37, 41, 55, 59}) { post(x, 1, 8, 8); post(x, 1, 16, 8); }
        box(37, 8, 8, 59, 9, 8, Blocks.CRIMSON_PLANKS);
        box(37, 8, 16, 59, 9, 16, Blocks.CRIMSON_PLANKS);
        box(37, 9, 8, 59, 9, 16, Blocks.DARK_OAK_PLANKS);
        roof(34, 5, 62, 19, 10);
        for (int x : new int[]{41, 55}) for (int z : new int[]{9, 15}) post(x, 15, z, 4);
        box(41, 15, 9, 55, 15, 15, Blocks.CRIMSON_PLANKS);
        box(41, 18, 9, 55, 18, 15, Blocks.CRIMSON_PLANKS);
        roof(38, 6, 58, 18, 19);
        box(44, 7, 7, 52, 8, 7, Blocks.POLISHED_BLACKSTONE);
        // Lanterns end up at y 6, chained up to the crimson planks at y 8.
        for (int x : new int[]{44, 48, 52}) pendant(x, 7, 8);
        for (int x : new int[]{38, 58}) lamp(x, 1, 4);
    }

    /**
     * Stacks tiers eight blocks apart from y 1: the ground tier has radius 5 and upper ones radius
     * 4. Each tier rebuilds and hollows its shell after the roof below, clearing that roof's peak
     * from the interior.
     */
    private void tower(int cx, int cz, int tiers) {
        for (int t = 0; t < tiers; t++) {
            int r = t == 0 ? 5 : 4, y = 1 + t * 8;
            box(cx - r, y, cz - r, cx + r, y + 5, cz + r, Blocks.POLISHED_TUFF);
            box(cx - r + 1, y, cz - r + 1, cx + r - 1, y + 5, cz + r - 1, Blocks.AIR);
            box(cx - r, y - 1, cz - r, cx + r, y - 1, cz + r, Blocks.DARK_OAK_PLANKS);
            for (int x : new int[]{cx - r, cx + r}) for (int z : new int[]{cz - r, cz + r}) post(x, y, z, 5);
            for (int x : new int[]{cx - 2, cx, cx + 2}) {
                window(x, y + 2, cz - r, Direction.NORTH);
                window(x, y + 2, cz + r, Direction.SOUTH);
            }
            window(cx - r, y + 2, cz, Direction.WEST);
            window(cx + r, y + 2, cz, Direction.EAST);
            roof(cx - r - 2, cz - r - 2, cx + r + 2, cz + r + 2, y + 6);
            beam(cx - r, cx + r, y + 5, cz);
            pendant(cx, y + 4, cz);
        }
        // The doorway is cut at cz-5, which only meets the radius-5 ground tier's north wall.
        box(cx - 1, 1, cz - 5, cx + 1, 4, cz - 5, Blocks.AIR);
        // Placed after all tiers, so the log column and ladder cut straight through every tier
        // floor and roof up to top; with 2 tiers top is 13, in the second tier.
        int top = tiers * 8 - 3;
        box(cx + 2, 1, cz + 2, cx + 2, top, cz + 2, Blocks.STRIPPED_DARK_OAK_LOG);
        // The ladder faces north, so it rests against the log column one block south of it.
        box(cx + 2, 1, cz + 1, cx + 2, top, cz + 1, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
        // Spire stacked on the top tier's ridge; for 2 tiers it fills y 20–22, and 4 tiers reach y
        // 38, still under HEIGHT.
        put(cx, top + 7, cz, roof);
        put(cx, top + 8, cz, Blocks.BAMBOO_MOSAIC);
        put(cx, top + 9, cz, Blocks.POLISHED_BLACKSTONE_WALL);
    }

    /**
     * Builds the perimeter on x 4 and 92 over z 8–106, and on z 8 and 106 over x 4–92. Posts every
     * six blocks replace the slab coping at y 5 with their column and cap it at y 6.
     */
    private void wall() {
        for (int z = 8; z <= 106; z++) {
            for (int x : new int[]{4, 92}) {
                box(x, 1, z, x, 4, z, Blocks.POLISHED_TUFF);
                put(x, 5, z, Blocks.CRIMSON_SLAB);
                if (z % 6 == 2) post(x, 1, z, 5);
            }
        }
        for (int x = 4; x <= 92; x++) for (int z : new int[]{8, 106}) {
            // Leaves the gate opening in the north wall.
            if (z == 8 && x >= 37 && x <= 59) continue;
            box(x, 1, z, x, 4, z, Blocks.POLISHED_TUFF);
            put(x, 5, z, Blocks.CRIMSON_SLAB);
            if (x % 6 == 4) post(x, 1, z, 5);
        }
    }

    /**
     * A covered walkway centred on x from z1 to z2. Pairs of posts and a beam at y 6 every six
     * blocks, with one lantern per pair hanging at y 4 under the beam.
     */
    private void gallery(int x, int z1, int z2) {
        box(x - 2, 0, z1, x + 2, 0, z2, Blocks.DARK_OAK_PLANKS);
        for (int z = z1; z <= z2; z += 6) {
            post(x - 2, 1, z, 5);
            post(x + 2, 1, z, 5);
            beam(x - 2, x + 2, 6, z);
            pendant(x, 5, z);
        }
        roof(x - 3, z1 - 1, x + 3, z2 + 1, 7);
    }

    /**
     * Canopy layers run from crown to crown+3 with radii radius-1, radius, radius, radius-2, each
     * a disc where dx²+dz² ≤ r²+1, minus a notch on the +x edge of the third layer. For tree(23,
     * 55, 8, 4) the radii are 3, 4, 4, 2 over y 8–11. The trunk runs up to crown+2, replacing the
     * leaves at the centre.
     */
    private void tree(int x, int z, int crown, int radius) {
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            put(x + dx, 0, z + dz, Blocks.CRIMSON_NYLIUM);
            if (Math.abs(dx) == 2 || Math.abs(dz) == 2) put(x + dx, 1, z + dz, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
        }
        for (int dy = 0; dy <= 3; dy++) {
            int r = dy == 3 ? radius - 2 : (dy == 0 ? radius - 1 : radius);
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
                if (dx * dx + dz * dz <= r * r + 1 && !(dy == 2 && dx == r && dz > 0))
                    put(x + dx, crown + dy, z + dz, redLeaves);
        }
        box(x, 1, z, x, crown + 2, z, Blocks.DARK_OAK_LOG);
        // Branches go +x at crown height and -x one block higher, each radius-1 blocks long.
        for (int d = 1; d <= radius - 1; d++) {
            put(x + d, crown, z, Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
            put(x - d, crown + 1, z, Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        }
        put(x - 1, 1, z + 1, Blocks.CRIMSON_ROOTS);
        put(x + 1, 1, z - 1, Blocks.CRIMSON_ROOTS);
    }

    private void bench(int x, int z) {
        for (int dx = -1; dx <= 1; dx++) put(x + dx, 1, z, stair(Blocks.DARK_OAK_STAIRS, Direction.NORTH));
        for (int dx : new int[]{-2, 2}) put(x + dx, 1, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
    }

    private void flowerBed(int x1, int x2, int z) {
        for (int x = x1; x <= x2; x++) {
            put(x, 0, z, Blocks.GRASS_BLOCK);
            // Even x gets a poppy and odd x a tulip, framed by slabs on both sides and at both
            // ends.
            put(x, 1, z, x % 2 == 0 ? Blocks.POPPY : Blocks.RED_TULIP);
            put(x, 1, z - 1, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
            put(x, 1, z + 1, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
        }
        for (int x : new int[]{x1 - 1, x2 + 1}) put(x, 1, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
    }

    private void pond(int cx, int cz) {
        for (int x = cx - 6; x <= cx + 6; x++) for (int z = cz - 3; z <= cz + 3; z++) {
            // Weights z twice, giving a wide oval: positions with distance 7–9 become a slab rim
            // and below 7 become water. On the rows three from centre only x = cx is water.
            int distance = Math.abs(x - cx) + Math.abs(z - cz) * 2;
            if (distance <= 9) put(x, 0, z, distance >= 7 ? Blocks.POLISHED_BLACKSTONE_BRICK_SLAB : Blocks.WATER);
        }
        for (int x = cx - 1; x <= cx + 1; x++) for (int z = cz - 3; z <= cz + 3; z++) put(x, 1, z, Blocks.DARK_OAK_SLAB);
        // Logs replace water under both sides of the bridge at its ends and middle.
        for (int x : new int[]{cx - 1, cx + 1}) for (int z : new int[]{cz - 3, cz, cz + 3}) put(x, 0, z, Blocks.DARK_OAK_LOG);
        for (int x : new int[]{cx - 6, cx + 6}) { put(x, 0, cz, Blocks.POLISHED_BLACKSTONE_BRICKS); lamp(x, 1, cz); }
        for (int x : new int[]{cx - 3, cx + 3}) put(x, 1, cz + 1, Blocks.LILY_PAD);
    }

    /**
     * Expects halls with floor 1, so y 2 is the first level above the floor. Kind 0 gets
     * bookshelves and lecterns, kind 1 a counter with pots, cauldrons and a crafting table; any
     * other value gets cushions on a four-block grid. It must run after hall() so the walls do not
     * overwrite it.
     */
    private void furnish(int x1, int z1, int x2, int z2, int kind) {
        int cx = (x1 + x2) / 2;
        if (kind == 0) {
            box(x1 + 1, 2, z2 - 1, x2 - 1, 4, z2 - 1, Blocks.BOOKSHELF);
            for (int x : new int[]{x1 + 3, x2 - 3}) { put(x, 2, z1 + 5, Blocks.LECTERN); put(x, 2, z1 + 7, ModBlocks.CULTIVATION_CUSHION.get()); }
        } else if (kind == 1) {
            counter(x1 + 2, x2 - 2, 2, z2 - 2, Blocks.CRIMSON_PLANKS, Blocks.CRIMSON_SLAB);
            for (int x : new int[]{x1 + 3, cx, x2 - 3}) { put(x, 3, z2 - 2, Blocks.FLOWER_POT); put(x, 2, z1 + 6, Blocks.CAULDRON); }
            put(x1 + 1, 2, z1 + 3, Blocks.CRAFTING_TABLE);
        } else {
            for (int x = x1 + 3; x < x2; x += 4) for (int z = z1 + 3; z < z2; z += 4) put(x, 2, z, ModBlocks.CULTIVATION_CUSHION.get());
            counter(x1 + 2, x2 - 2, 2, z2 - 2, Blocks.CRIMSON_PLANKS, Blocks.CRIMSON_SLAB);
            for (int x : new int[]{x1 + 3, x2 - 3}) put(x, 3, z2 - 2, Blocks.POTTED_CRIMSON_FUNGUS);
        }
    }

    private Plan build() {
        // Ground layer: a four-block border of blackstone bricks, stone bricks with andesite on
        // every eighth row and column, and a central avenue at x 44–52 edged in bamboo mosaic with
        // a chiseled centre line.
        for (int x = 0; x < WIDTH; x++) for (int z = 0; z < DEPTH; z++) {
            Block b = x < 4 || x > 92 || z < 4 || z > 108 ? Blocks.POLISHED_BLACKSTONE_BRICKS
                    : (x % 8 == 0 || z % 8 == 0 ? Blocks.POLISHED_ANDESITE : Blocks.STONE_BRICKS);
            if (x >= 44 && x <= 52) b = (x == 44 || x == 52) ? Blocks.BAMBOO_MOSAIC
                    : (x == 48 ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.POLISHED_BLACKSTONE);
            put(x, 0, z, b);
        }
        wall(); gate();
        tower(12, 14, 2); tower(84, 14, 2); tower(13, 98, 4); tower(83, 98, 3);
        gallery(8, 26, 83); gallery(88, 26, 83);
        hall(15, 29, 31, 46, 1, 6); furnish(15, 29, 31, 46, 0);
        hall(65, 29, 81, 46, 1, 6); furnish(65, 29, 81, 46, 1);
        hall(16, 63, 30, 79, 1, 6); furnish(16, 63, 30, 79, 2);
        hall(66, 63, 80, 79, 1, 6); furnish(66, 63, 80, 79, 2);
        // Courtyard centred on (48, 42): bands by squared distance out to radius 13, then an inner
        // disc split on the diagonal x+z = 90, with the centre itself chiseled.
        for (int x = 34; x <= 62; x++) for (int z = 28; z <= 56; z++) {
            int r2 = (x - 48) * (x - 48) + (z - 42) * (z - 42);
            if (r2 < 169) put(x, 0, z, r2 > 140 ? Blocks.RED_NETHER_BRICKS : (r2 > 116 ? Blocks.BAMBOO_MOSAIC : Blocks.POLISHED_BLACKSTONE));
            if (r2 < 44) put(x, 0, z, x + z < 90 ? Blocks.RED_NETHER_BRICKS : Blocks.CHISELED_POLISHED_BLACKSTONE);
        }
        for (int x : new int[]{34, 62}) for (int z : new int[]{31, 53}) lamp(x, 1, z);
        for (int x : new int[]{36, 60}) { put(x, 1, 60, Blocks.STRIPPED_DARK_OAK_LOG); put(x, 2, 60, Blocks.HAY_BLOCK); put(x, 3, 60, Blocks.CARVED_PUMPKIN); }
        pond(24, 21); pond(72, 21); tree(23, 55, 8, 4); tree(73, 55, 9, 4); tree(32, 21, 5, 3); tree(64, 21, 5, 3); tree(24, 86, 6, 3); tree(72, 86, 6, 3);
        bench(23, 59); bench(73, 59); bench(24, 90); bench(72, 90); flowerBed(37, 40, 24); flowerBed(56, 59, 24); flowerBed(36, 40, 65); flowerBed(56, 60, 65); flowerBed(38, 41, 104); flowerBed(55, 58, 104);
        // Solid terrace up to y 3 under the main hall; the stairs below climb from y 1 at z 70 to
        // y 4 at z 73.
        box(32, 1, 73, 64, 3, 101, Blocks.POLISHED_BLACKSTONE_BRICKS);
        for (int s = 0; s < 4; s++) for (int x = 42; x <= 54; x++) put(x, s + 1, 70 + s, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
        hall(35, 78, 61, 98, 4, 9);
        // A landing at y 4 from the top step to the hall front, replacing the narrower stairs
        // hall() put there.
        box(42, 1, 74, 54, 4, 77, Blocks.POLISHED_BLACKSTONE_BRICKS);
        for (int s = 0; s < 4; s++) for (int x = 42; x <= 54; x++) put(x, s + 1, 70 + s, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
        // A solid upper storey on top of the main hall, with its own roof whose ridge comes out at
        // y 31.
        box(40, 21, 83, 56, 23, 93, Blocks.CRIMSON_PLANKS);
        for (int x = 42; x <= 54; x += 3) { window(x, 21, 83, Direction.NORTH); window(x, 21, 93, Direction.SOUTH); }
        roof(37, 80, 59, 96, 24);
        box(35, 5, 78, 61, 12, 78, Blocks.POLISHED_TUFF);
        for (int x : new int[]{35, 43, 53, 61}) post(x, 5, 78, 8);
        // Widens the hall's doorway to seven blocks and raises it to y 11.
        box(45, 5, 78, 51, 11, 78, Blocks.AIR);
        for (int x : new int[]{37, 55}) { box(x, 6, 78, x + 4, 10, 78, Blocks.WHITE_STAINED_GLASS); box(x + 2, 6, 78, x + 2, 10, 78, Blocks.DARK_OAK_FENCE); box(x, 8, 78, x + 4, 8, 78, Blocks.CRIMSON_SLAB); box(x - 1, 11, 77, x + 5, 11, 77, Blocks.CRIMSON_SLAB); }
        box(45, 12, 77, 51, 12, 77, Blocks.CHISELED_POLISHED_BLACKSTONE);
        // Facing north, the banners hang on the front side of the facade wall at z 78.
        for (int x : new int[]{44, 52}) put(x, 11, 77, Blocks.RED_WALL_BANNER.defaultBlockState().setValue(WallBannerBlock.FACING, Direction.NORTH));
        // Extra beams at the hall's wall-top height y 13, which give the pendants below something
        // to anchor to.
        for (int z : new int[]{84, 92}) beam(35, 61, 13, z);
        for (int x : new int[]{44, 52}) for (int z : new int[]{84, 92}) pendant(x, 10, z);
        for (int x : new int[]{33, 63}) { for (int z = 74; z <= 100; z += 4) post(x, 4, z, 2); lamp(x, 4, 74); }
        box(47, 5, 81, 49, 5, 93, Blocks.RED_CARPET);
        // The dais and the step at z 92 overwrite the end of the carpet aisle.
        box(47, 5, 93, 49, 5, 95, Blocks.POLISHED_BLACKSTONE_BRICKS);
        for (int x = 47; x <= 49; x++) put(x, 5, 92, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
        put(ALTAR.getX(), ALTAR.getY(), ALTAR.getZ(), ModBlocks.DEMONIC_SECT_ALTAR.get());
        box(46, 5, 96, 50, 5, 97, Blocks.POLISHED_BLACKSTONE_BRICKS);
        box(46, 6, 97, 50, 8, 97, Blocks.CHISELED_POLISHED_BLACKSTONE);
        put(48, 9, 97, Blocks.BAMBOO_MOSAIC);
        for (int x : new int[]{40, 56}) { box(x, 5, 94, x + 1, 7, 95, Blocks.BOOKSHELF); for (int z : new int[]{84, 88}) put(x, 5, z, ModBlocks.CULTIVATION_CUSHION.get()); }
        for (int x : new int[]{39, 55}) for (int z : new int[]{86, 90}) { counter(x, x + 2, 5, z, Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_SLAB); put(x + 1, 6, z, Blocks.POTTED_CRIMSON_FUNGUS); }
        for (int x : new int[]{42, 54}) for (int z : new int[]{66, 103}) lamp(x, 1, z);
        // Uses blocks.put directly, so these clears skip the bounds check. Because they come
        // before hangPendants(), any chain or lantern placed later at these positions stays.
        for (BlockPos p : RESIDENTS) { blocks.put(p, Blocks.AIR.defaultBlockState()); blocks.put(p.above(), Blocks.AIR.defaultBlockState()); }
        hangPendants();
        // Placed after every other write, so no earlier step can overwrite these two states.
        put(48, 0, 42, SectActivities.court(true));
        put(73, 2, 43, SectActivities.desk(true));
        Map<Long, List<Map.Entry<BlockPos, BlockState>>> slices = new HashMap<>();
        // For the nonnegative coordinates used here, >> 4 equals division by 16. Each group keeps
        // the map's insertion order.
        blocks.forEach((p, s) -> slices.computeIfAbsent(key(p.getX() >> 4, p.getZ() >> 4), k -> new ArrayList<>()).add(Map.entry(p, s)));
        slices.replaceAll((k, v) -> List.copyOf(v));
        // Chunk lists and the index are immutable copies. The block map is an unmodifiable view
        // over this builder's map, and that builder is no longer referenced once plan() returns.
        return new Plan(Collections.unmodifiableMap(blocks), Map.copyOf(slices));
    }
}
