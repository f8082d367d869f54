/*
 * Builds an in-memory plan of block states for a sect compound inside a fixed width, depth and
 * height, to be handed out as a DemonicSectLayout.Plan. The construction helpers all write through
 * put, which checks bounds and rejects signs. A later write to the same position replaces the
 * earlier state, so call order decides which block wins. Hanging lamps are only queued while
 * building; finish must run last, because it clears resident spaces, drops each lantern on a chain
 * to the first solid block above it, and groups all blocks by chunk.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;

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
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Collects the block states of an orthodox sect layout within fixed bounds. */
final class OrthodoxArchitecture {
    final int width;
    final int depth;
    final int height;
    /**
     * Placed states keyed by position; the LinkedHashMap keeps first-insertion order even when a
     * value is replaced. AIR is stored explicitly by hollowing boxes, and finish treats both
     * stored AIR and unrecorded positions as air.
     */
    final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    /**
     * Lantern positions queued by hanging and resolved in finish, so the chain search sees every
     * block placed after the lamp was queued.
     */
    private final List<BlockPos> lamps = new ArrayList<>();
    private final boolean academy;
    private final Block roof;
    private final Block roofStair;
    private final Block roofSlab;
    private final BlockState lantern;

    OrthodoxArchitecture(int width, int depth, int height, boolean academy) {
        this.width = width;
        this.depth = depth;
        this.height = height;
        this.academy = academy;
        // Academy layouts use the stone brick roof set; all others use dark prismarine.
        this.roof = academy ? Blocks.STONE_BRICKS : Blocks.DARK_PRISMARINE;
        this.roofStair = academy ? Blocks.STONE_BRICK_STAIRS : Blocks.DARK_PRISMARINE_STAIRS;
        this.roofSlab = academy ? Blocks.STONE_BRICK_SLAB : Blocks.DARK_PRISMARINE_SLAB;
        // The chipped paper lantern is used when that block is registered, otherwise the vanilla
        // lantern; HANGING is set only if the chosen block has that property.
        ResourceLocation id = ResourceLocation.parse("chipped:white_paper_lantern");
        BlockState light = (BuiltInRegistries.BLOCK.containsKey(id)
                ? BuiltInRegistries.BLOCK.get(id)
                : Blocks.LANTERN).defaultBlockState();
        this.lantern = light.hasProperty(LanternBlock.HANGING)
                ? light.setValue(LanternBlock.HANGING, true)
                : light;
    }

    void put(int x, int y, int z, Block b) {
        put(x, y, z, b.defaultBlockState());
    }

    void put(int x, int y, int z, BlockState s) {
        // x and z are exclusive of width and depth, but y includes height; with height 20, y = 20
        // is accepted and y = 21 throws.
        if (x < 0 || x >= width || z < 0 || z >= depth || y < 0 || y > height) {
            throw new IllegalArgumentException("Orthodox block outside layout: " + x + "," + y + "," + z);
        }
        if (s.getBlock() instanceof SignBlock) {
            throw new IllegalArgumentException("Custom buildings must not contain signs");
        }
        blocks.put(new BlockPos(x, y, z), s);
    }

    void box(int x1, int y1, int z1, int x2, int y2, int z2, Block b) {
        box(x1, y1, z1, x2, y2, z2, b.defaultBlockState());
    }

    /**
     * Fills the inclusive cuboid; if a lower bound exceeds its upper bound nothing is placed. An
     * out-of-bounds cell throws partway through, keeping the cells already written.
     */
    void box(int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    put(x, y, z, s);
                }
            }
        }
    }

    BlockState stair(Block b, Direction d) {
        return b.defaultBlockState().setValue(StairBlock.FACING, d);
    }

    void base() {
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                // The outer three-block ring is stone bricks; with width 20 that is x 0 to 2 and x
                // 17 to 19. Inside, every column or row whose coordinate is a multiple of 8 is
                // polished andesite.
                Block b = x < 3 || z < 3 || x > width - 4 || z > depth - 4
                        ? Blocks.STONE_BRICKS
                        : x % 8 == 0 || z % 8 == 0 ? Blocks.POLISHED_ANDESITE : Blocks.SMOOTH_STONE;
                put(x, 0, z, b);
            }
        }
    }

    /**
     * Chiseled base at bottom, log shaft between, plank cap at top; with top equal to bottom the
     * cap replaces the base.
     */
    void post(int x, int z, int bottom, int top) {
        put(x, bottom, z, Blocks.CHISELED_STONE_BRICKS);
        box(x, bottom + 1, z, x, top - 1, z, Blocks.STRIPPED_DARK_OAK_LOG);
        put(x, top, z, Blocks.DARK_OAK_PLANKS);
    }

    void beam(int x1, int x2, int y, int z) {
        box(x1, y, z, x2, y, z,
                Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
    }

    void roof(int x1, int z1, int x2, int z2, int base) {
        // d is each cell's distance to the nearest edge. Rings d 0 to 2 sit at base, then each
        // ring rises one block, capped at d = 8. Cells on the edge within one block of a corner
        // rise one extra, with a roof block kept under them to form upturned eaves. Example span 0
        // to 20 by 0 to 12: max = 6, so rings 3 to 5 are stairs and ring 6 is solid.
        int max = Math.min((x2 - x1) / 2, (z2 - z1) / 2);
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                int dx = Math.min(x - x1, x2 - x);
                int dz = Math.min(z - z1, z2 - z);
                int d = Math.min(dx, dz);
                int corner = d == 0 && Math.max(dx, dz) < 2 ? 1 : 0;
                int y = base + Math.max(0, Math.min(d, 8) - 2) + corner;
                if (corner == 1) {
                    put(x, base, z, roof);
                }
                // Stairs face away from the nearest edge, toward the ridge; when the x and z
                // distances tie, the z rule decides.
                Direction direction = dx < dz
                        ? x - x1 < x2 - x ? Direction.EAST : Direction.WEST
                        : z - z1 < z2 - z ? Direction.SOUTH : Direction.NORTH;
                put(x, y, z, d >= 3 && d < Math.min(max, 8)
                        ? stair(roofStair, direction)
                        : roof.defaultBlockState());
                // Non-corner edge cells are replaced by a slab to form the eave lip.
                if (d == 0 && corner == 0) {
                    put(x, y, z, roofSlab.defaultBlockState());
                }
                // The d = 1 ring gets a top half slab under it unless a post shaft or cap is
                // already there, so posts and beams must be placed before the roof for this check
                // to see them.
                if (d == 1) {
                    BlockState below = blocks.getOrDefault(new BlockPos(x, y - 1, z), Blocks.AIR.defaultBlockState());
                    if (!below.is(Blocks.STRIPPED_DARK_OAK_LOG) && !below.is(Blocks.DARK_OAK_PLANKS)) {
                        put(x, y - 1, z, Blocks.DARK_OAK_SLAB.defaultBlockState()
                                .setValue(SlabBlock.TYPE, SlabType.TOP));
                    }
                }
            }
        }

        // The ridge sits one above the top ring. In the 0 to 20 by 0 to 12 example it is at base +
        // 5, with slabs from x 6 to 14 along z 6 and finials at x 5 and 15.
        int y = base + Math.max(0, Math.min(max, 8) - 2) + 1;
        // The ridge runs along the longer axis; a square roof takes the x branch.
        if (x2 - x1 >= z2 - z1) {
            int z = (z1 + z2) / 2;
            box(x1 + max, y, z, x2 - max, y, z, Blocks.POLISHED_ANDESITE_SLAB);
            for (int x : new int[]{x1 + max - 1, x2 - max + 1}) {
                put(x, y - 1, z, roof);
                put(x, y, z, Blocks.CHISELED_STONE_BRICKS);
                put(x, y + 1, z, Blocks.DIORITE_WALL);
            }
        } else {
            int x = (x1 + x2) / 2;
            box(x, y, z1 + max, x, y, z2 - max, Blocks.POLISHED_ANDESITE_SLAB);
            for (int z : new int[]{z1 + max - 1, z2 - max + 1}) {
                put(x, y - 1, z, roof);
                put(x, y, z, Blocks.CHISELED_STONE_BRICKS);
                put(x, y + 1, z, Blocks.DIORITE_WALL);
            }
        }
    }

    void hanging(int x, int y, int z) {
        lamps.add(new BlockPos(x, y, z));
    }

    /**
     * Posts rise from floor + 1 to floor + 6 with a three-wide crossbeam on top. The two lamps at
     * floor + 4 each get one chain link at floor + 5 up to the beam.
     */
    void lampPost(int x, int floor, int z) {
        post(x, z, floor + 1, floor + 6);
        beam(x - 1, x + 1, floor + 6, z);
        put(x, floor + 7, z, roofSlab);
        hanging(x - 1, floor + 4, z);
        hanging(x + 1, floor + 4, z);
    }

    /**
     * The front wall runs at z = 5 with a gap from gateMin to gateMax, the back at depth - 4. The
     * side walls fill z 6 to depth - 5 at x = 3 and width - 4. Posts at x % 6 == 3 or z % 6 == 5
     * replace the wall and its slab cap with a post capped by planks at y 4.
     */
    void perimeter(int gateMin, int gateMax) {
        for (int x = 3; x <= width - 4; x++) {
            for (int z : new int[]{5, depth - 4}) {
                if (z == 5 && x >= gateMin && x <= gateMax) {
                    continue;
                }
                box(x, 1, z, x, 3, z, Blocks.CALCITE);
                put(x, 4, z, roofSlab);
                if (x % 6 == 3) {
                    post(x, z, 1, 4);
                }
            }
        }
        for (int z = 6; z < depth - 4; z++) {
            for (int x : new int[]{3, width - 4}) {
                box(x, 1, z, x, 3, z, Blocks.CALCITE);
                put(x, 4, z, roofSlab);
                if (z % 6 == 5) {
                    post(x, z, 1, 4);
                }
            }
        }
    }

    /**
     * Row z + s holds a solid column up to floor + s and a south-facing stair above it, so the
     * flight climbs one block per row going south. With floor 0, the first row is just a stair at
     * y 1.
     */
    void stepsSouth(int cx, int halfWidth, int z, int floor, int rise) {
        for (int s = 0; s < rise; s++) {
            for (int x = cx - halfWidth; x <= cx + halfWidth; x++) {
                box(x, 1, z + s, x, floor + s, z + s, Blocks.STONE_BRICKS);
                put(x, floor + s + 1, z + s, stair(Blocks.STONE_BRICK_STAIRS, Direction.SOUTH));
            }
        }
    }

    /**
     * The z1 edge leaves an 11-wide gap around the midpoint when frontOpening is set. Wall posts
     * fall on absolute coordinates divisible by 4, not on positions relative to the rail.
     */
    void rail(int x1, int z1, int x2, int z2, int floor, boolean frontOpening) {
        for (int x = x1; x <= x2; x++) {
            for (int z : new int[]{z1, z2}) {
                if (frontOpening && z == z1 && Math.abs(x - ((x1 + x2) / 2)) <= 5) {
                    continue;
                }
                put(x, floor + 1, z, x % 4 == 0 ? Blocks.DIORITE_WALL : Blocks.SMOOTH_QUARTZ_SLAB);
            }
        }
        for (int z = z1 + 1; z < z2; z++) {
            for (int x : new int[]{x1, x2}) {
                put(x, floor + 1, z, z % 4 == 0 ? Blocks.DIORITE_WALL : Blocks.SMOOTH_QUARTZ_SLAB);
            }
        }
    }

    /**
     * Builds a hollow calcite hall on a plank floor, optionally on a solid stone brick plinth one
     * block wider. It adds posts, shuttered windows, a door gap on the z1 side, two tie beams, a
     * roof overhanging by 3, lamps under the beams and, with both foundation and door, a stair
     * flight up to the door.
     */
    void shell(int x1, int z1, int x2, int z2, int floor, int h, boolean foundation, boolean door) {
        if (foundation) {
            box(x1 - 1, 1, z1 - 1, x2 + 1, floor, z2 + 1, Blocks.STONE_BRICKS);
        }
        box(x1, floor, z1, x2, floor, z2, Blocks.SPRUCE_PLANKS);
        box(x1, floor + 1, z1, x2, floor + h, z2, Blocks.CALCITE);
        // Explicit air clears the interior and marks it as air for the lamp chain search.
        box(x1 + 1, floor + 1, z1 + 1, x2 - 1, floor + h, z2 - 1, Blocks.AIR);
        for (int x : new int[]{x1, x2}) {
            for (int z = z1; z <= z2; z += 4) {
                post(x, z, floor + 1, floor + h);
            }
            // Posts step by 4 from z1, so z2 gets its own post whenever the span is not a multiple
            // of 4.
            post(x, z2, floor + 1, floor + h);
        }
        for (int x = x1; x <= x2; x += 4) {
            post(x, z1, floor + 1, floor + h);
            post(x, z2, floor + 1, floor + h);
        }
        int cx = (x1 + x2) / 2;
        for (int z = z1 + 2; z < z2; z += 4) {
            window(x1, floor + 2, z, Direction.WEST);
            window(x2, floor + 2, z, Direction.EAST);
        }
        for (int x = x1 + 2; x < x2; x += 4) {
            // Front windows near the door are skipped because the door gap clears only the wall
            // plane, which would leave their outside trapdoors floating.
            if (Math.abs(x - cx) > 3 || !door) {
                window(x, floor + 2, z1, Direction.NORTH);
            }
            window(x, floor + 2, z2, Direction.SOUTH);
        }
        // Carved after posts and windows so it overwrites them; the gap is 5 wide and 4 high.
        if (door) {
            box(cx - 2, floor + 1, z1, cx + 2, floor + 4, z1, Blocks.AIR);
        }
        for (int z : new int[]{z1 + 3, z2 - 3}) {
            beam(x1, x2, floor + h, z);
        }
        roof(x1 - 3, z1 - 3, x2 + 3, z2 + 3, floor + h + 1);
        // Lamps at floor + h - 2 hang under the tie beams at floor + h, one chain link each, every
        // 8 blocks along x.
        for (int x = x1 + 3; x <= x2 - 3; x += 8) {
            for (int z : new int[]{z1 + 3, z2 - 3}) {
                hanging(x, floor + h - 2, z);
            }
        }
        if (foundation && door) {
            // The flight's rows run from z1 - floor - 1 to z1 - 2, topping out at floor height,
            // and the next line adds a landing at z1 - 1.
            stepsSouth(cx, 2, z1 - floor - 1, 0, floor);
            box(cx - 2, floor, z1 - 1, cx + 2, floor, z1 - 1, Blocks.STONE_BRICKS);
        }
    }

    void window(int x, int y, int z, Direction out) {
        box(x, y, z, x, y + 2, z, Blocks.WHITE_STAINED_GLASS);
        // The open trapdoor sits one block outside the wall at the middle glass row, so that cell
        // must also lie inside the layout.
        put(x + out.getStepX(), y + 1, z + out.getStepZ(),
                Blocks.DARK_OAK_TRAPDOOR.defaultBlockState()
                        .setValue(TrapDoorBlock.FACING, out)
                        .setValue(TrapDoorBlock.OPEN, true));
    }

    void pavilion(int cx, int cz, int radius, int floor) {
        box(cx - radius, 1, cz - radius, cx + radius, floor, cz + radius, Blocks.STONE_BRICKS);
        box(cx - radius, floor, cz - radius, cx + radius, floor, cz + radius, Blocks.SPRUCE_PLANKS);
        for (int x : new int[]{cx - radius, cx + radius}) {
            for (int z : new int[]{cz - radius, cz + radius}) {
                post(x, z, floor + 1, floor + 6);
            }
        }
        for (int z : new int[]{cz - radius, cz + radius}) {
            beam(cx - radius, cx + radius, floor + 6, z);
        }
        roof(cx - radius - 2, cz - radius - 2, cx + radius + 2, cz + radius + 2, floor + 7);
        // The centre beam is the anchor the single central lamp at floor + 3 chains up to.
        beam(cx - radius, cx + radius, floor + 6, cz);
        hanging(cx, floor + 3, cz);
        for (int x : new int[]{cx - radius + 1, cx + radius - 1}) {
            put(x, floor + 1, cz, ModBlocks.CULTIVATION_CUSHION.get());
        }
    }

    /**
     * The walkway is five wide along z, with post pairs and a crossbeam every 6 blocks from z1 and
     * a lamp under each beam; the roof overhangs one block beyond the posts.
     */
    void gallery(int x, int z1, int z2) {
        box(x - 2, 0, z1, x + 2, 0, z2, Blocks.SPRUCE_PLANKS);
        for (int z = z1; z <= z2; z += 6) {
            post(x - 2, z, 1, 6);
            post(x + 2, z, 1, 6);
            beam(x - 2, x + 2, 6, z);
            hanging(x, 3, z);
        }
        roof(x - 3, z1 - 1, x + 3, z2 + 1, 7);
    }

    void pond(int x1, int z1, int x2, int z2) {
        box(x1, 0, z1, x2, 0, z2, Blocks.STONE_BRICKS);
        box(x1 + 1, 0, z1 + 1, x2 - 1, 0, z2 - 1, Blocks.WATER);
        // Lily pads sit in two rows two blocks in from the z edges, every 4 blocks along x.
        for (int x = x1 + 2; x <= x2 - 2; x += 4) {
            for (int z : new int[]{z1 + 2, z2 - 2}) {
                put(x, 1, z, Blocks.LILY_PAD);
            }
        }
    }

    void cherry(int x, int z, int crown, int radius) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                put(x + dx, 0, z + dz, Blocks.GRASS_BLOCK);
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    put(x + dx, 1, z + dz, Blocks.STONE_BRICK_SLAB);
                }
            }
        }
        BlockState leaf = Blocks.CHERRY_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int dy = 0; dy <= 3; dy++) {
            // The layer radii are radius - 1, radius, radius, radius - 2; with radius 4 the crown
            // is 3, 4, 4, 2 wide. The +1 in the circle test rounds the outline out, and a negative
            // radius leaves its layer empty.
            int r = dy == 3 ? radius - 2 : dy == 0 ? radius - 1 : radius;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz <= r * r + 1) {
                        put(x + dx, crown + dy, z + dz, leaf);
                    }
                }
            }
        }
        // The trunk is placed after the leaves so it replaces them up the centre; branches then
        // run east at crown and west at crown + 1.
        box(x, 1, z, x, crown + 2, z, Blocks.CHERRY_LOG);
        for (int d = 1; d < radius; d++) {
            put(x + d, crown, z,
                    Blocks.CHERRY_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
            put(x - d, crown + 1, z,
                    Blocks.CHERRY_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        }
        put(x - 1, 1, z + 1, Blocks.AZURE_BLUET);
        put(x + 1, 1, z - 1, Blocks.ALLIUM);
    }

    void bench(int x, int y, int z, Direction face) {
        for (int dx = -2; dx <= 2; dx++) {
            put(x + dx, y, z, stair(Blocks.SPRUCE_STAIRS, face));
        }
    }

    /**
     * Cushions go on a grid of step 4 from x1 and z1; x2 and z2 get one only if they fall on that
     * grid.
     */
    void cushions(int x1, int x2, int z1, int z2, int y) {
        for (int x = x1; x <= x2; x += 4) {
            for (int z = z1; z <= z2; z += 4) {
                put(x, y, z, ModBlocks.CULTIVATION_CUSHION.get());
            }
        }
    }

    void ladder(int x, int z, int bottom, int top) {
        box(x, bottom, z + 1, x, top, z + 1, Blocks.STRIPPED_DARK_OAK_LOG);
        // A north-facing ladder rests against the log column placed just south of it at z + 1.
        box(x, bottom, z, x, top, z,
                Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
    }

    void bed(int x, int y, int z) {
        BlockState b = Blocks.LIGHT_BLUE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
        // The foot is at z and the head at z + 1, matching the SOUTH facing.
        put(x, y, z, b.setValue(BedBlock.PART, BedPart.FOOT));
        put(x, y, z + 1, b.setValue(BedBlock.PART, BedPart.HEAD));
    }

    /**
     * Runs once after all building calls. It clears a two-high space at each resident position,
     * then resolves the queued lamps and returns the read-only blocks map with per-chunk entry
     * lists.
     */
    DemonicSectLayout.Plan finish(List<BlockPos> residents) {
        for (BlockPos p : residents) {
            // A resident whose head space would exceed height makes put throw.
            put(p.getX(), p.getY(), p.getZ(), Blocks.AIR);
            put(p.getX(), p.getY() + 1, p.getZ(), Blocks.AIR);
        }
        for (BlockPos p : lamps) {
            int y = p.getY() + 1;
            // The scan climbs until it finds any non-air state; stored AIR and unrecorded cells
            // both count as empty.
            while (y <= height && blocks.getOrDefault(new BlockPos(p.getX(), y, p.getZ()),
                    Blocks.AIR.defaultBlockState()).isAir()) {
                y++;
            }
            if (y > height) {
                throw new IllegalStateException("Unanchored Orthodox lamp: " + p);
            }
            for (int yy = p.getY() + 1; yy < y; yy++) {
                put(p.getX(), yy, p.getZ(), Blocks.CHAIN);
            }
            // The lamp cell itself must be empty, so a lamp queued inside a wall or post fails
            // here rather than being overwritten.
            if (!blocks.getOrDefault(p, Blocks.AIR.defaultBlockState()).isAir()) {
                throw new IllegalStateException("Lamp intersects building at " + p);
            }
            put(p.getX(), p.getY(), p.getZ(), lantern);
        }
        // Group blocks by chunk, keyed by chunk x in the high and chunk z in the low 32 bits.
        Map<Long, List<Map.Entry<BlockPos, BlockState>>> chunks = new HashMap<>();
        // Block coordinates are never negative here, so the shift by 4 is plain chunk division; x
        // 37, z 5 gives chunk x 2 and z 0, key 2 << 32.
        blocks.forEach((p, s) -> chunks.computeIfAbsent(
                ((long) (p.getX() >> 4) << 32) ^ ((p.getZ() >> 4) & 0xffffffffL), k -> new ArrayList<>())
                .add(Map.entry(p, s)));
        // Each chunk list is replaced by an unmodifiable copy before the map itself is copied.
        chunks.replaceAll((k, v) -> List.copyOf(v));
        return new DemonicSectLayout.Plan(Collections.unmodifiableMap(blocks), Map.copyOf(chunks));
    }
}
