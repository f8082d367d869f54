/*
 * Builds, on first request, one fixed block plan for a walled compound in local coordinates x
 * 0–112, y 0–40 and z 0–96, and hands it out as a map of positions to block states plus the same
 * entries grouped by 16×16 column. Each section method writes into one insertion-ordered map
 * through put, so where two writes hit the same cell the later one wins, and the call order in
 * build decides the result. Hanging lanterns are only recorded while sections run; resolveLamps
 * chains each one to the first non-air block above it once everything else, including the cleared
 * resident spots, is in place.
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
import net.minecraft.world.level.block.BedBlock;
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
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.SlabType;

public final class DemonicAcademyLayout {
    public static final int WIDTH = 113;

    public static final int DEPTH = 97;

    /**
     * put rejects y above HEIGHT but accepts y equal to it, so the plan has 41 usable layers,
     * while x and z must stay strictly below WIDTH and DEPTH.
     */
    public static final int HEIGHT = 40;

    public static final int FOUNDATION = 24;

    /**
     * masterHall writes the altar block here, one above the dais it builds at y 4.
     */
    public static final BlockPos ALTAR = new BlockPos(70, 5, 87);

    /**
     * After all sections are built, build sets each of these cells and the one above it to air;
     * e.g. (17,11,80) sits just above the archive's second-tier floor at y 10. Those writes go
     * straight to the map and skip put's bounds check.
     */
    public static final List<BlockPos> RESIDENTS = List.of(
            new BlockPos(70, 4, 83), new BlockPos(51, 1, 17), new BlockPos(65, 1, 19),
            new BlockPos(59, 3, 49), new BlockPos(97, 2, 43), new BlockPos(18, 2, 39),
            new BlockPos(17, 2, 80), new BlockPos(17, 11, 80), new BlockPos(84, 4, 82)
    );

    public static final List<DemonicSectLayout.Sign> SIGNS = List.of();

    /**
     * Volatile, so a thread that sees a non-null value also sees the fully built plan it refers
     * to.
     */
    private static volatile DemonicSectLayout.Plan cached;

    /**
     * Double-checked locking: the unsynchronised read serves every call after the first, and the
     * re-check inside the lock means only one thread runs build even if several arrive together.
     */
    public static DemonicSectLayout.Plan plan() {
        var p = cached;
        if (p == null) {
            synchronized (DemonicAcademyLayout.class) {
                if (cached == null) cached = new DemonicAcademyLayout().build();
                p = cached;
            }
        }
        return p;
    }

    /**
     * Insertion-ordered; re-putting a position replaces its state but keeps its first slot, which
     * fixes the order of entries in each chunk list built at the end.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    /**
     * Positions where a hanging lantern goes; nothing is written for them until resolveLamps runs.
     */
    private final List<BlockPos> lamps = new ArrayList<>();
    /**
     * Both states are looked up when the builder is created on the first plan() call, so whatever
     * is registered then is baked into the cached plan.
     */
    private final BlockState leaves = leaves();
    private final BlockState lantern = lantern();

    /**
     * Uses the named block if the registry holds it, else the vanilla lantern, and sets the
     * hanging property when the block has it.
     */
    private static BlockState lantern() {
        ResourceLocation key = ResourceLocation.parse("chipped:white_paper_lantern");
        BlockState s = (BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key) : Blocks.LANTERN).defaultBlockState();
        return s.hasProperty(LanternBlock.HANGING) ? s.setValue(LanternBlock.HANGING, true) : s;
    }

    /**
     * Same fallback pattern with nether wart blocks; the persistent flag is set when present so
     * the crowns are not treated as decaying leaves.
     */
    private static BlockState leaves() {
        ResourceLocation key = ResourceLocation.parse("ars_nouveau:red_archwood_leaves");
        BlockState s = (BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key) : Blocks.NETHER_WART_BLOCK).defaultBlockState();
        return s.hasProperty(LeavesBlock.PERSISTENT) ? s.setValue(LeavesBlock.PERSISTENT, true) : s;
    }

    private void put(int x, int y, int z, Block b) { put(x, y, z, b.defaultBlockState()); }

    /**
     * Every write funnels through here; an out-of-range coordinate fails the whole build with an
     * exception instead of being clipped.
     */
    private void put(int x, int y, int z, BlockState s) {
        if (x < 0 || x >= WIDTH || z < 0 || z >= DEPTH || y < 0 || y > HEIGHT)
            throw new IllegalArgumentException("Academy block outside bounds: " + x + "," + y + "," + z);
        blocks.put(new BlockPos(x, y, z), s);
    }

    private void box(int x1, int y1, int z1, int x2, int y2, int z2, Block b) {
        box(x1, y1, z1, x2, y2, z2, b.defaultBlockState());
    }

    /**
     * Inclusive on both corners; a range whose first bound exceeds its second writes nothing.
     */
    private void box(int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) put(x, y, z, s);
    }

    private BlockState stair(Block b, Direction d) { return b.defaultBlockState().setValue(StairBlock.FACING, d); }

    /**
     * Chiseled base at floor, plank cap at top, stripped stem in the cells strictly between.
     */
    private void post(int x, int z, int floor, int top) {
        put(x, floor, z, Blocks.CHISELED_POLISHED_BLACKSTONE);
        box(x, floor + 1, z, x, top - 1, z, Blocks.STRIPPED_CRIMSON_STEM);
        put(x, top, z, Blocks.CRIMSON_PLANKS);
    }

    /**
     * Horizontal stem run along X at one height and row; the axis property lays the log sideways.
     */
    private void beam(int x1, int x2, int y, int z) {
        box(x1, y, z, x2, y, z, Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
    }

    /**
     * Hipped roof whose height at each cell follows d, its distance to the nearest edge. Example
     * roof(35,2,81,15,9) over the gate: max = min(46/2, 13/2) = 6; rings d 0–2 lie at y 9, d 3 at
     * 10, d 4 at 11, d 5 at 12, the centre strip d 6 at 13, and the ridge at 9 + 4 + 1 = 14. The
     * slope stops rising at d 7, so larger roofs get a flat top at base + 5.
     */
    private void roof(int x1, int z1, int x2, int z2, int base) {
        int max = Math.min((x2 - x1) / 2, (z2 - z1) / 2);
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            int dx = Math.min(x - x1, x2 - x);
            int dz = Math.min(z - z1, z2 - z);
            int d = Math.min(dx, dz);
            // Lifts the three cells at each corner (the corner and its two edge neighbours) by
            // one, with a tile placed under each, so the corners turn up.
            int lift = d == 0 && Math.max(dx, dz) < 2 ? 1 : 0;
            int y = base + Math.max(0, Math.min(d, 7) - 2) + lift;
            if (lift > 0) put(x, base, z, Blocks.DEEPSLATE_TILES);
            // The slope direction comes from whichever edge is nearer, with ties going to the Z
            // edges; the chosen facing points away from that edge.
            Direction face = dx < dz ? (x - x1 < x2 - x ? Direction.EAST : Direction.WEST)
                    : (z - z1 < z2 - z ? Direction.SOUTH : Direction.NORTH);
            // Stairs only on rings 3 up to below min(max, 7); the eave rings, the top ring and any
            // flat top stay full tiles.
            put(x, y, z, d >= 3 && d < Math.min(max, 7)
                    ? stair(Blocks.DEEPSLATE_TILE_STAIRS, face)
                    : Blocks.DEEPSLATE_TILES.defaultBlockState());
            // Ring 1 gets a top slab one below its tile as trim under the eave.
            if (d == 1) put(x, y - 1, z, Blocks.CRIMSON_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        }
        // One above the highest ring, derived from max the same way as the ring heights.
        int ridge = base + Math.max(0, Math.min(max, 7) - 2) + 1;
        // The ridge runs along the longer side; a square roof takes the X branch. The slab strip
        // spans x1 + max to x2 − max.
        if (x2 - x1 >= z2 - z1) {
            int z = (z1 + z2) / 2;
            box(x1 + max, ridge, z, x2 - max, ridge, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
            // Gable ends one cell beyond each end of the slab strip: tile below, planks at ridge
            // height, a wall post on top.
            for (int x : new int[]{x1 + max - 1, x2 - max + 1}) {
                put(x, ridge - 1, z, Blocks.DEEPSLATE_TILES);
                put(x, ridge, z, Blocks.CRIMSON_PLANKS);
                put(x, ridge + 1, z, Blocks.POLISHED_BLACKSTONE_WALL);
            }
        } else {
            int x = (x1 + x2) / 2;
            box(x, ridge, z1 + max, x, ridge, z2 - max, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
            for (int z : new int[]{z1 + max - 1, z2 - max + 1}) {
                put(x, ridge - 1, z, Blocks.DEEPSLATE_TILES);
                put(x, ridge, z, Blocks.CRIMSON_PLANKS);
                put(x, ridge + 1, z, Blocks.POLISHED_BLACKSTONE_WALL);
            }
        }
    }

    private void hanging(int x, int y, int z) { lamps.add(new BlockPos(x, y, z)); }

    /**
     * Must run after every other structure write, since the anchor search reads the finished map.
     * For each lantern it climbs from the cell above, treating unwritten cells as air, fills the
     * gap with chain and writes the lantern at the recorded spot, replacing whatever was there.
     * Example: the gateway lantern at (42,5,8) gets chain at y 6 and 7 under the plank ceiling at
     * y 8.
     */
    private void resolveLamps() {
        for (BlockPos p : lamps) {
            int y = p.getY() + 1;
            while (y <= HEIGHT && blocks.getOrDefault(new BlockPos(p.getX(), y, p.getZ()), Blocks.AIR.defaultBlockState()).isAir()) y++;
            // A lantern with only air above it up to HEIGHT fails the build.
            if (y > HEIGHT) throw new IllegalStateException("Unanchored academy lantern: " + p);
            for (int yy = p.getY() + 1; yy < y; yy++) put(p.getX(), yy, p.getZ(), Blocks.CHAIN);
            put(p.getX(), p.getY(), p.getZ(), lantern);
        }
    }

    // --- exterior grounds ----------------------------------------------------

    /** Crimson lamp post: fence shaft, shroomlight head ringed by open trapdoors. */
    private void lampPost(int x, int z) {
        put(x, 1, z, Blocks.CHISELED_POLISHED_BLACKSTONE);
        box(x, 2, z, x, 3, z, Blocks.CRIMSON_FENCE);
        put(x, 4, z, Blocks.SHROOMLIGHT);
        put(x, 5, z, Blocks.DEEPSLATE_TILE_SLAB);
        // Opens a trapdoor in each of the four cells beside the shroomlight, each given the facing
        // of its side.
        for (Direction d : Direction.Plane.HORIZONTAL)
            put(x + d.getStepX(), 4, z + d.getStepZ(),
                    Blocks.CRIMSON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.FACING, d)
                            .setValue(TrapDoorBlock.OPEN, true));
    }

    // --- architectural primitives --------------------------------------------

    /**
     * A 3-tall glass window with an open trapdoor shutter on the outer face at
     * mid height.
     */
    private void window(int x, int y, int z, Direction face) {
        box(x, y, z, x, y + 2, z, Blocks.WHITE_STAINED_GLASS);
        // The shutter sits in the cell outside the middle pane that the face direction points to.
        put(x + face.getStepX(), y + 1, z + face.getStepZ(),
                Blocks.CRIMSON_TRAPDOOR.defaultBlockState()
                        .setValue(TrapDoorBlock.FACING, face).setValue(TrapDoorBlock.OPEN, true));
    }

    /** Walled hall with a foundation and an entrance stair run. */
    private void shell(int x1, int z1, int x2, int z2, int floor, int height) {
        // Hall with plinth and stair run; the archive's upper tiers pass false through the other
        // overload.
        shell(x1, z1, x2, z2, floor, height, true);
    }

    /**
     * Walled hall: calcite walls with crimson posts, a door gap in the -Z wall,
     * windows along both X sides, a roof and hanging lanterns. With
     * {@code foundation}, a brick plinth and a stair run up to the door are added.
     */
    private void shell(int x1, int z1, int x2, int z2, int floor, int height, boolean foundation) {
        // plinth, dark oak floor, calcite walls, hollow interior
        if (foundation)
            box(x1 - 1, 1, z1 - 1, x2 + 1, floor, z2 + 1, Blocks.POLISHED_BLACKSTONE_BRICKS);
        // Inside the walls the floor layer replaces the plinth's top row.
        box(x1, floor, z1, x2, floor, z2, Blocks.DARK_OAK_PLANKS);
        box(x1, floor + 1, z1, x2, floor + height, z2, Blocks.CALCITE);
        // Filling solid and then clearing the interior leaves one-block calcite walls, and also
        // erases earlier writes inside the hall's volume.
        box(x1 + 1, floor + 1, z1 + 1, x2 - 1, floor + height, z2 - 1, Blocks.AIR);

        // crimson posts every four blocks along the walls
        for (int x : new int[]{x1, x2}) for (int z = z1; z <= z2; z += 4) post(x, z, floor + 1, floor + height);
        // Posts start from x1 and z1 and step by four; the door and windows are cut afterwards, so
        // they can replace posts.
        for (int x = x1; x <= x2; x += 4) {
            post(x, z1, floor + 1, floor + height);
            post(x, z2, floor + 1, floor + height);
        }

        // doorway: five wide, four tall, in the -Z wall
        int cx = (x1 + x2) / 2;
        // Carved after the posts, so any post inside the five-wide gap goes too; the opening is
        // four tall whatever the wall height.
        box(cx - 2, floor + 1, z1, cx + 2, floor + 4, z1, Blocks.AIR);
        if (foundation) {
            for (int x = cx - 2; x <= cx + 2; x++)
                for (int step = 1; step <= floor; step++) {
                    // stair run from the ground up to the door sill, outside the -Z face
                    box(x, 1, z1 - floor + step - 2, x, step - 1, z1 - floor + step - 2, Blocks.POLISHED_BLACKSTONE_BRICKS);
                    put(x, step, z1 - floor + step - 2, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
                }
        }
        // landing in front of the door
        if (foundation)
            box(cx - 2, floor, z1 - 1, cx + 2, floor, z1 - 1, Blocks.POLISHED_BLACKSTONE_BRICKS);

        // windows along both X sides
        for (int z = z1 + 2; z < z2; z += 4) {
            // Windows start two cells in and step by four, so they fall between the posts at z1,
            // z1 + 4 and so on.
            window(x1, floor + 2, z, Direction.WEST);
            window(x2, floor + 2, z, Direction.EAST);
        }

        // cross beams under the roof
        for (int z : new int[]{z1 + 3, z2 - 3}) beam(x1, x2, floor + height, z);

        // roof overhanging by three blocks, then lanterns: a row every eight
        // blocks on wide halls, one near each corner otherwise
        roof(x1 - 3, z1 - 3, x2 + 3, z2 + 3, floor + height + 1);
        // Lanterns hang two below the wall top on rows z1 + 3 and z2 − 3, the rows that carry
        // cross beams, so each needs one chain link up to its beam. Halls wider than 32 get one
        // every eight blocks along those rows; narrower ones get four, at x1 + 3 and x2 − 3.
        if (x2 - x1 > 32) {
            for (int x = x1 + 4; x <= x2 - 4; x += 8)
                for (int z : new int[]{z1 + 3, z2 - 3}) hanging(x, floor + height - 2, z);
        } else {
            for (int x : new int[]{x1 + 3, x2 - 3})
                for (int z : new int[]{z1 + 3, z2 - 3}) hanging(x, floor + height - 2, z);
        }
    }

    // --- the grounds ----------------------------------------------------------

    private void perimeter() {
        // tuff wall with slab coping and posts, open on the north side for the gate
        for (int x = 3; x <= 109; x++)
            for (int z : new int[]{3, 93}) {
                // Leaves x 38–78 open on the north wall for the gateway; the side walls below
                // cover z 4–92 only, so the corners are written once.
                if (z == 3 && x >= 38 && x <= 78) continue;
                box(x, 1, z, x, 3, z, Blocks.POLISHED_TUFF);
                put(x, 4, z, Blocks.DEEPSLATE_TILE_SLAB);
                // Where x ≡ 1 mod 6 a post goes in, its plank cap at y 4 replacing the slab
                // coping.
                if (x % 6 == 1) post(x, z, 1, 4);
            }
        for (int z = 4; z < 93; z++)
            for (int x : new int[]{3, 109}) {
                box(x, 1, z, x, 3, z, Blocks.POLISHED_TUFF);
                put(x, 4, z, Blocks.DEEPSLATE_TILE_SLAB);
                if (z % 6 == 1) post(x, z, 1, 4);
            }
    }

    private void gate() {
        // an open pavilion: crimson columns under a timber beam
        for (int x : new int[]{38, 48, 64, 78})
            for (int z : new int[]{5, 12}) post(x, z, 1, 8);
        // Two lengthwise beams tie the eight columns at y 8; the plank ceiling over z 5–12 on the
        // next line is what the y 5 lanterns hang from.
        for (int z : new int[]{5, 12}) beam(38, 78, 8, z);
        box(38, 8, 5, 78, 8, 12, Blocks.DARK_OAK_PLANKS);
        roof(35, 2, 81, 15, 9);
        // plaque, lanterns and red banners on the gateway
        box(50, 6, 4, 62, 7, 4, Blocks.CHISELED_POLISHED_BLACKSTONE);
        for (int x : new int[]{42, 51, 61, 73}) hanging(x, 5, 8);
        // Banners at y 7 on the north face of the gateway, the outer side toward z 0.
        for (int x : new int[]{38, 78}) put(x, 7, 4, Blocks.RED_WALL_BANNER.defaultBlockState().setValue(WallBannerBlock.FACING, Direction.NORTH));
        // flanking pavilions with a log-and-wool centrepiece and a hanging lantern
        for (int x : new int[]{12, 100}) {
            // Each flanking pavilion spans x ± 3 and z 6–12, with a plank ceiling at y 6 and a
            // roof from y 7; its lantern at (x,4,12) hangs one chain link below that ceiling.
            for (int xx : new int[]{x - 3, x + 3})
                for (int z : new int[]{6, 12}) post(xx, z, 1, 6);
            box(x - 3, 6, 6, x + 3, 6, 12, Blocks.CRIMSON_PLANKS);
            roof(x - 5, 4, x + 5, 14, 7);
            box(x - 2, 1, 8, x + 2, 1, 10, Blocks.DARK_OAK_PLANKS);
            // Logs laid along Z fill x − 1 to x + 1, y 2–4, z 8–10, with a wool face on the z 7
            // side.
            box(x - 1, 2, 8, x + 1, 4, 10, Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
            box(x - 1, 2, 7, x + 1, 4, 7, Blocks.WHITE_WOOL);
            hanging(x, 4, 12);
        }
    }

    private void court() {
        // octagonal training court: raised arena inside a tuff apron
        int cx = 59, cz = 49;
        // Scans a 43×43 square around (59,49) and keeps an octagon: Chebyshev distance at most 21
        // and Manhattan at most 31 clip the corners. Cells within Chebyshev 17 and Manhattan 25
        // form the arena, two blocks thick at y 1–2; the rest is tuff apron replacing the plaza
        // floor at y 0.
        for (int dx = -21; dx <= 21; dx++)
            for (int dz = -21; dz <= 21; dz++) {
                int a = Math.abs(dx), b = Math.abs(dz);
                if (Math.max(a, b) > 21 || a + b > 31) continue;
                boolean arena = Math.max(a, b) <= 17 && a + b <= 25;
                if (arena) {
                    box(cx + dx, 1, cz + dz, cx + dx, 2, cz + dz, Blocks.POLISHED_ANDESITE);
                    // Rim where either arena limit is met exactly, then the two axes through the
                    // centre, then a 9×9 centre split along the anti-diagonal: dx + dz < 0 gives
                    // blackstone and anything else quartz, e.g. (−2,1) is blackstone and (2,−2)
                    // quartz.
                    if (Math.max(a, b) == 17 || a + b == 25)
                        put(cx + dx, 2, cz + dz, Blocks.RED_NETHER_BRICKS);
                    else if (dx == 0 || dz == 0)
                        put(cx + dx, 2, cz + dz, Blocks.CHISELED_POLISHED_BLACKSTONE);
                    else if (a < 5 && b < 5)
                        put(cx + dx, 2, cz + dz,
                                (dx + dz < 0 ? Blocks.POLISHED_BLACKSTONE : Blocks.SMOOTH_QUARTZ));
                } else {
                    // The apron's outer edge, where either outer limit is met exactly, is chiseled
                    // blackstone.
                    put(cx + dx, 0, cz + dz, Math.max(a, b) == 21 || a + b == 31
                            ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.POLISHED_TUFF);
                }
            }
        // steps up onto the arena on all four sides
        for (int x = cx - 3; x <= cx + 3; x++) {
            // Steps at distance 19 (y 1) and 18 (y 2) climb from the apron to the arena top, whose
            // rim is at distance 17; each run is seven wide, within 3 of the centre line.
            put(x, 1, cz - 19, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.SOUTH)); put(x, 2, cz - 18, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.SOUTH));
            put(x, 1, cz + 19, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.NORTH)); put(x, 2, cz + 18, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.NORTH));
        }
        for (int z = cz - 3; z <= cz + 3; z++) {
            put(cx - 19, 1, z, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.EAST)); put(cx - 18, 2, z, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.EAST));
            put(cx + 19, 1, z, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.WEST)); put(cx + 18, 2, z, stair(Blocks.POLISHED_ANDESITE_STAIRS, Direction.WEST));
        }
        // benches on plinths beside the arena, facing it
        for (int x : new int[]{35, 83})
            for (int z : new int[]{36, 40, 58, 62}) {
                box(x - 1, 1, z - 1, x + 1, 1, z + 1, Blocks.POLISHED_BLACKSTONE_BRICKS);
                // Seats on the west side face east and on the east side face west, chosen by
                // comparing x with the court centre.
                for (int zz = z - 1; zz <= z + 1; zz++) put(x, 2, zz, stair(Blocks.DARK_OAK_STAIRS, x < cx ? Direction.EAST : Direction.WEST));
            }
        // lamp posts around the court
        for (int x : new int[]{37, 81})
            for (int z : new int[]{28, 70}) lampPost(x, z);
    }

    private void quarters() {
        // Two-storey dormitory: walls at y 2–14, with an upper plank floor at y 8 across the whole
        // interior.
        shell(9, 25, 27, 55, 1, 13);
        box(10, 8, 26, 26, 8, 54, Blocks.DARK_OAK_PLANKS);
        // Upper-floor windows at y 10–12, on rows matching the shell's ground-floor windows.
        for (int z = 27; z <= 53; z += 4) {
            window(9, 10, z, Direction.WEST);
            window(27, 10, z, Direction.EAST);
        }
        // balcony outside the east wall, fence railing and a door to the upper floor
        box(28, 8, 29, 32, 8, 53, Blocks.DARK_OAK_PLANKS);

        // Railing along the balcony's outer edge at x 32, with one gap at z 31.
        for (int z = 29; z <= 53; z++) if (z != 31) put(32, 9, z, Blocks.CRIMSON_FENCE);
        // Cuts a three-wide, three-tall door through the east wall at upper-floor level, opening
        // onto the landing.
        box(27, 9, 30, 27, 11, 32, Blocks.AIR);
        // stairs from the ground up to the balcony
        for (int s = 1; s <= 8; s++)
            for (int x = 29; x <= 31; x++) {
                // Eight steps at x 29–31 climb one block per row from z 21 to z 28, reaching y 8
                // next to the landing that starts at z 29.
                box(x, 1, 20 + s, x, s - 1, 20 + s, Blocks.POLISHED_BLACKSTONE_BRICKS);
                put(x, s, 20 + s, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
            }
        // landing at the top of the stairs, then six beds on each floor
        box(29, 8, 29, 31, 8, 32, Blocks.DARK_OAK_PLANKS);
        // Twelve beds, at y 2 on the ground floor and y 9 on the upper floor; each foot is at z
        // and its head at z + 1, matching the south facing.
        for (int y : new int[]{2, 9})
            for (int x : new int[]{12, 24})
                for (int z : new int[]{33, 42, 50}) {
                    var bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
                    put(x, y, z, bed.setValue(BedBlock.PART, BedPart.FOOT));
                    put(x, y, z + 1, bed.setValue(BedBlock.PART, BedPart.HEAD));
                }
        // meditation cushions and hanging lanterns on both floors
        for (int z : new int[]{30, 38, 46}) {
            put(18, 2, z, ModBlocks.CULTIVATION_CUSHION.get());
            put(18, 9, z, ModBlocks.CULTIVATION_CUSHION.get());
        }
        // Ground-floor lanterns at y 5 chain up to the upper floor at y 8; upper ones chain to
        // whatever resolveLamps finds above them.
        for (int z : new int[]{29, 39, 51}) {
            hanging(18, 5, z);
            hanging(18, 11, z);
        }
        // bookshelves
        box(10, 2, 53, 14, 3, 53, Blocks.BOOKSHELF);
        box(20, 9, 53, 25, 10, 53, Blocks.BOOKSHELF);
    }

    private void weaponGallery() {
        // training gallery: training dummies with fence rails, a cushion and a
        // lantern at each
        shell(91, 27, 103, 61, 1, 7);
        // open the west wall into a colonnade
        box(91, 2, 29, 91, 5, 59, Blocks.AIR);
        // The shell's west window shutters sit at x 90, y 4; with the wall behind them removed,
        // this row clears them as well.
        box(90, 4, 29, 90, 4, 59, Blocks.AIR);
        // Posts every six cells stand in for the removed wall, from y 2 to a cap at y 8.
        for (int z = 29; z <= 59; z += 6) post(91, z, 2, 8);
        for (int z : new int[]{32, 40, 48, 56}) {
            box(99, 2, z, 99, 3, z, Blocks.DARK_OAK_FENCE);
            put(99, 4, z, Blocks.HAY_BLOCK); put(99, 5, z, Blocks.CARVED_PUMPKIN);
            // Cross-arm rail at y 3, replacing the upright's fence block at x 99.
            box(97, 3, z, 101, 3, z, Blocks.CRIMSON_FENCE);
            put(95, 2, z, ModBlocks.CULTIVATION_CUSHION.get());
            // Anchored by the beam at y 8 on the same row, written below; the order does not
            // matter because lanterns resolve at the end of build.
            hanging(96, 5, z);
        }
        for (int z : new int[]{32, 40, 48, 56}) beam(91, 103, 8, z);
    }

    private void archive() {
        // three stacked tiers, each narrower than the one below
        int cx = 17, cz = 80;
        // Three tiers nine blocks apart with half-widths 8, 7 and 6; only the bottom one gets a
        // plinth and stair run. Each tier's interior clearing removes the part of the lower roof
        // rising into it: the bottom roof's gable posts reach y 15, inside the next tier's room at
        // y 11–16. The top roof's gable posts reach y 33, inside HEIGHT.
        for (int tier = 0; tier < 3; tier++) {
            int r = 8 - tier, floor = 1 + tier * 9, h = 6;
            shell(cx - r, cz - r, cx + r, cz + r, floor, h, tier == 0);
            // bookshelves along the inside of the east and west walls
            for (int z = cz - r + 2; z <= cz + r - 2; z++) {
                box(cx - r + 1, floor + 1, z, cx - r + 1, floor + 3, z, Blocks.BOOKSHELF);
                box(cx + r - 1, floor + 1, z, cx + r - 1, floor + 3, z, Blocks.BOOKSHELF);
            }
            for (int x : new int[]{cx - 3, cx + 3}) {
                put(x, floor + 1, cz - 2, Blocks.LECTERN);
                put(x, floor + 1, cz + 1, ModBlocks.CULTIVATION_CUSHION.get());
            }
        }
        // ladder shaft through all tiers; the lantern in its way moves aside
        box(cx + 3, 2, cz + 3, cx + 3, 25, cz + 3, Blocks.STRIPPED_CRIMSON_STEM);
        // Ladder at z 82 on the north face of a stem column at z 83, from y 2 to 25; it replaces
        // the tier floors at y 10 and 19, leaving the climbing hole.
        box(cx + 3, 2, cz + 2, cx + 3, 25, cz + 2, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
        // The top tier's shell queued a corner lantern at (20,23,83), inside the stem column;
        // resolveLamps would replace that stem cell with the lantern, so the entry is dropped and
        // one is queued at x 17 on the same row instead.
        lamps.removeIf(p -> p.equals(new BlockPos(cx + 3, 23, cz + 3)));
        hanging(cx, 23, cz + 3);
        // glaze the door openings of the upper tiers
        for (int floor : new int[]{10, 19}) {
            // The upper tiers' shells still cut a doorway into their north wall (z 73 for the
            // middle tier, z 74 for the top); this fills it with glass.
            box(cx - 2, floor + 1, cz - (floor == 10 ? 7 : 6), cx + 2, floor + 4, cz - (floor == 10 ? 7 : 6), Blocks.WHITE_STAINED_GLASS);
        }
    }

    private void masterHall() {
        // raised terrace carrying the hall and a colonnaded porch in front of it
        box(41, 1, 72, 103, 3, 91, Blocks.POLISHED_BLACKSTONE_BRICKS);
        // Hall floor at y 3 and walls at y 4–11; being wider than 32, its lanterns form rows every
        // eight blocks under the beams at z 80 and 86.
        shell(43, 77, 99, 89, 3, 8);
        // porch deck, posts, beam, roof and lanterns
        box(43, 3, 73, 99, 3, 76, Blocks.DARK_OAK_PLANKS);
        for (int x : new int[]{43, 51, 59, 81, 89, 99}) post(x, 73, 4, 11);
        beam(43, 99, 11, 73);
        roof(40, 70, 102, 77, 12);
        // Porch lanterns at y 8 along z 74, each chained up to the roofs above.
        for (int x = 47; x <= 95; x += 8) hanging(x, 8, 74);

        // wide doorway, stairs up to the porch and a landing at the top
        box(67, 4, 77, 73, 9, 77, Blocks.AIR);
        // Three steps at z 69–71 rise to y 3, meeting the plank landing that runs across the
        // terrace to the porch deck.
        for (int s = 1; s <= 3; s++)
            for (int x = 66; x <= 74; x++) {
                box(x, 1, 68 + s, x, s - 1, 68 + s, Blocks.POLISHED_BLACKSTONE_BRICKS);
                put(x, s, 68 + s, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
            }
        box(66, 3, 72, 74, 3, 76, Blocks.DARK_OAK_PLANKS);

        // meditation cushions in the hall
        for (int x : new int[]{49, 55, 61, 81, 87, 93})
            for (int z : new int[]{80, 84})
                put(x, 4, z, ModBlocks.CULTIVATION_CUSHION.get());

        // altar dais with steps, backdrop and bookshelves along the back wall
        box(69, 4, 86, 71, 4, 88, Blocks.POLISHED_BLACKSTONE_BRICKS);
        put(ALTAR.getX(), ALTAR.getY(), ALTAR.getZ(), ModBlocks.DEMONIC_SECT_ALTAR.get());
        for (int x = 69; x <= 71; x++) put(x, 4, 85, stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, Direction.SOUTH));
        // The backdrop replaces the dais row at z 88, leaving the dais two rows deep with the
        // altar on its back row.
        box(68, 4, 88, 72, 7, 88, Blocks.CHISELED_POLISHED_BLACKSTONE);
        put(70, 8, 88, Blocks.CRIMSON_PLANKS);
        box(45, 4, 88, 53, 6, 88, Blocks.BOOKSHELF);
        box(89, 4, 88, 97, 6, 88, Blocks.BOOKSHELF);
    }

    /**
     * Tree centred on (x,z) with its crown at h to h + 2. Example tree(22,14,6): grass over x
     * 19–25, z 11–17 at y 0, slab edging at y 1, leaf discs of radius 3 at y 6 and 7 and radius 2
     * at y 8.
     */
    private void tree(int x, int z, int h) {
        // grass bed edged with tuff slabs
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++) {
                put(x + dx, 0, z + dz, Blocks.GRASS_BLOCK);
                if (Math.abs(dx) == 3 || Math.abs(dz) == 3) put(x + dx, 1, z + dz, Blocks.POLISHED_TUFF_SLAB);
            }
        // leaf crown
        for (int y = h; y <= h + 2; y++) {
            // The + 1 widens the circle slightly: for r = 3, offsets with squared distance up to
            // 10 are kept, so (3,1) gets leaves and (3,2) does not.
            int r = y == h + 2 ? 2 : 3;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    if (dx * dx + dz * dz <= r * r + 1) put(x + dx, y, z + dz, leaves);
        }
        // Trunk runs up to h + 1 and is written after the crown, so it replaces the leaves at the
        // crown's centre.
        box(x, 1, z, x, h + 1, z, Blocks.DARK_OAK_LOG);
        // A five-long crossbar along X through the crown's lowest layer.
        for (int dx = -2; dx <= 2; dx++) put(x + dx, h, z, Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        // flowers beside the trunk
        put(x - 1, 1, z + 1, Blocks.POPPY);
        put(x + 1, 1, z - 1, Blocks.RED_TULIP);
    }

    // --- assembly --------------------------------------------------------------

    private DemonicSectLayout.Plan build() {
        // grounds: a stone plaza (every seventh row/column lines it in paler
        // andesite) with a north-south flagstone avenue through the gate
        for (int x = 0; x < WIDTH; x++)
            for (int z = 0; z < DEPTH; z++)
                put(x, 0, z, x < 3 || x > 109 || z < 3 || z > 93 ? Blocks.POLISHED_BLACKSTONE_BRICKS
                        : (x % 7 == 0 || z % 7 == 0 ? Blocks.POLISHED_ANDESITE : Blocks.STONE_BRICKS));
        // Avenue at x 53–59 from the north edge to z 29, edged with red nether brick.
        box(53, 0, 0, 59, 0, 29, Blocks.POLISHED_BLACKSTONE);
        box(53, 0, 0, 53, 0, 29, Blocks.RED_NETHER_BRICKS);
        box(59, 0, 0, 59, 0, 29, Blocks.RED_NETHER_BRICKS);

        // Sections overlap in places, and each one replaces whatever earlier sections put in the
        // same cells, so this order shapes the result.
        perimeter();
        gate();
        court();
        quarters();
        weaponGallery();
        archive();
        masterHall();

        // trees on the grounds
        tree(22, 14, 6);
        tree(92, 16, 7);
        tree(18, 64, 6);
        // meditation cushions around the tree by the archive
        for (int x : new int[]{12, 25})
            for (int z : new int[]{62, 66}) put(x, 1, z, ModBlocks.CULTIVATION_CUSHION.get());
        // more lamp posts across the grounds
        for (int x : new int[]{32, 83})
            for (int z : new int[]{18, 78}) if (x != 83 || z != 78) lampPost(x, z);

        // keep two blocks of air at every resident spot
        for (BlockPos p : RESIDENTS) { blocks.put(p, Blocks.AIR.defaultBlockState()); blocks.put(p.above(), Blocks.AIR.defaultBlockState()); }
        // Runs after the resident cells are cleared, so those cells count as air when a lantern
        // looks for an anchor.
        resolveLamps();

        // activity blocks for the training court and the archive desk
        put(59, 2, 49, SectActivities.court(true));
        // On the archive's bottom tier, near the lecterns at z 78.
        put(20, 2, 75, SectActivities.desk(true));

        // Groups entries by 16×16 column of layout coordinates: chunk x (x >> 4) goes in the high
        // 32 bits and chunk z in the low 32 bits, masked so the sign of z cannot reach the high
        // half. E.g. the altar at (70,5,87) falls in column (4,5), key 4·2³² + 5. Each list
        // follows the map's insertion order.
        Map<Long, List<Map.Entry<BlockPos, BlockState>>> chunks = new HashMap<>();
        blocks.forEach((p, s) -> chunks
                .computeIfAbsent(((long) (p.getX() >> 4) << 32) ^ (p.getZ() >> 4) & 0xffffffffL, k -> new ArrayList<>())
                .add(Map.entry(p, s)));
        // Each per-column list becomes an immutable copy before the outer map is copied with
        // Map.copyOf.
        chunks.replaceAll((k, v) -> List.copyOf(v));
        // The block map is wrapped, not copied; plan() drops this builder once build returns.
        return new DemonicSectLayout.Plan(Collections.unmodifiableMap(blocks), Map.copyOf(chunks));
    }
}
