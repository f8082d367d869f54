/*
 * Places walled sanctuaries on islands of the Immortal Lands dimension, each built and populated
 * from a single structure piece. findGenerationPoint asks ImmortalIslands for the island under the
 * chunk and goes on only when this structure's kind matches that island's demonic flag and layout
 * and nine surface samples are high and level enough. It then hands one Piece the footprint corner
 * and the median sampled height. The Piece works in local coordinates shifted by its margin and
 * clips every placement to the chunk box passed to each postProcess call. There it reshapes
 * terrain first, then lays roads, walls, halls, stairs and courtyard, and spawns Adepts last. A
 * bit mask of spawned residents is saved with the piece so that no resident is placed twice.
 */
package com.altarel.eternalcultivation.immortal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A walled sect sanctuary generated on the islands of the Immortal Lands. Each island
 * selects one kind of sanctuary, which reshapes the terrain around it, builds its halls
 * and courtyard, and places its resident Adepts.
 */
public final class ImmortalStructure extends Structure {
    /** Footprint width and the local floor height of the site. */
    public static final int SIZE = 95;
    public static final int FLOOR = 24;
    /**
     * Also used in findGenerationPoint as the offset on both axes that centres the footprint on
     * the island, so the island centre falls at local (47, 47), one block north of the shrine.
     */
    public static final int SHRINE_X = 47;
    public static final int SHRINE_Z = 48;

    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "eternal_cultivation");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "eternal_cultivation");

    /** Kinds 0..2 are the normal layouts; 3..5 are their demonic variants. */
    public static final Supplier<StructureType<ImmortalStructure>> TYPE =
            TYPES.register("immortal_sanctuary", () -> () -> ImmortalStructure.CODEC);
    /**
     * Piece::new binds to the (context, tag) constructor, because a StructurePieceType builds
     * pieces from those two arguments when loading saved structures.
     */
    public static final Supplier<StructurePieceType> PIECE =
            PIECES.register("immortal_sanctuary", () -> Piece::new);

    /**
     * The kind field is range-checked on decode, so a structure definition can only carry kinds 0
     * through 5.
     */
    public static final MapCodec<ImmortalStructure> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    settingsCodec(instance),
                    Codec.intRange(0, 5).fieldOf("kind").forGetter(structure -> structure.kind)
            ).apply(instance, ImmortalStructure::new));

    /**
     * Compared with the island in findGenerationPoint and passed to the piece, where kind % 3
     * picks the layout and kind >= 3 the demonic palette.
     */
    public final int kind;

    public ImmortalStructure(Structure.StructureSettings settings, int kind) {
        super(settings);
        this.kind = kind;
    }

    @Override
    public StructureType<?> type() {
        return TYPE.get();
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        // The dimension test only runs when the height accessor is a WorldGenLevel; any other
        // accessor skips it and generation carries on.
        if (context.heightAccessor() instanceof WorldGenLevel worldGenLevel
                && !worldGenLevel.getLevel().dimension().equals(ModDimensions.IMMORTAL_LANDS)) {
            return Optional.empty();
        }
        ImmortalIslands geography = ImmortalIslands.forState(context.randomState());
        ImmortalIslands.Island island = geography.island(
                context.chunkPos().getMinBlockX(), context.chunkPos().getMinBlockZ());
        // Only the one kind matching the island passes: a demonic island with layout 1 accepts
        // only kind 4, and every other kind returns empty here.
        if (kind != (island.demonic() ? 3 : 0) + island.layout()) {
            return Optional.empty();
        }
        int minX = (int) Math.round(island.x()) - SHRINE_X;
        int minZ = (int) Math.round(island.z()) - SHRINE_X;
        int minSurface = Integer.MAX_VALUE;
        int maxSurface = Integer.MIN_VALUE;
        ArrayList<Integer> surfaces = new ArrayList<>();
        // Samples a 3 by 3 grid: the centre and the columns 6 blocks in from each edge of the
        // 95-block footprint.
        for (int x : new int[]{SHRINE_X, 6, 88}) {
            for (int z : new int[]{SHRINE_X, 6, 88}) {
                int surface = context.chunkGenerator().getFirstOccupiedHeight(
                        minX + x, minZ + z, Heightmap.Types.WORLD_SURFACE_WG,
                        context.heightAccessor(), context.randomState());
                minSurface = Math.min(minSurface, surface);
                maxSurface = Math.max(maxSurface, surface);
                surfaces.add(surface);
                // Returns as soon as a sample is below 72 or the samples spread more than 16
                // blocks, so the remaining columns are never queried.
                if (minSurface < 72 || maxSurface - minSurface > 16) {
                    return Optional.empty();
                }
            }
        }
        // Repeats both tests after the loop and also requires room above: the piece reaches 48
        // above its floor and the floor never exceeds maxSurface, so with a build limit of 320 the
        // highest sample must be at most 270.
        if (minSurface < 72 || maxSurface - minSurface > 16
                || maxSurface + 49 >= context.heightAccessor().getMaxBuildHeight()) {
            return Optional.empty();
        }
        surfaces.sort(null);
        // With nine samples, index 4 is the median height, which becomes the world Y of local
        // FLOOR.
        int floor = surfaces.get(surfaces.size() / 2);
        // The stub's position lies 8 blocks inside the footprint corner, while the piece itself
        // receives the corner minX and minZ.
        return Optional.of(new Structure.GenerationStub(
                new BlockPos(minX + 8, floor, minZ + 8),
                builder -> builder.addPiece(new Piece(minX, floor, minZ, ImmortalStructure.this.kind))));
    }

    public static final class Piece extends StructurePiece {
        /**
         * Four block states chosen per kind in postProcess; stone, roof and light switch to
         * demonic blocks for kinds 3 to 5, and trim is the same for all.
         */
        private record Palette(BlockState stone, BlockState roof, BlockState trim, BlockState light) {
        }

        private final int kind;
        private final int margin;
        /**
         * Bit mask of resident slots already spawned, read and written under the piece's lock by
         * spawn and by save.
         */
        private int spawned;

        public Piece(int minX, int floor, int minZ, int kind) {
            // The box adds a 24-block skirt on every horizontal side and spans floor - 24 to floor
            // + 48 vertically. For minX 1000 and floor 90, it covers x 976 to 1118 and y 66 to
            // 138. The margin of 24 cancels that skirt, so local x 0 is the footprint corner
            // again.
            super(PIECE.get(), 0, new BoundingBox(minX - 24, floor - 24, minZ - 24,
                    minX + SIZE - 1 + 24, floor + 48, minZ + SIZE - 1 + 24));
            this.kind = kind;
            margin = 24;
            // Under SOUTH the base class maps local x and z to the box's minimum corner plus the
            // offset, with z growing southward, which the layout's north gate at z 6 relies on.
            setOrientation(Direction.SOUTH);
        }

        public Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(PIECE.get(), tag);
            // Clamping keeps kind a usable index for layout, palette and the SHRINES lookup even
            // if the saved tag holds something else.
            kind = Math.clamp(tag.getInt("Kind"), 0, 5);
            spawned = tag.getInt("Residents");
            // A tag without NaturalSite set to true gives a margin of 0: local coordinates then
            // start at the box corner and landscape switches to legacyLandscape.
            margin = tag.getBoolean("NaturalSite") ? 24 : 0;
        }

        @Override
        protected synchronized void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("Kind", kind);
            tag.putInt("Residents", spawned);
            // Storing margin as a flag lets the loading constructor rebuild the same margin and
            // coordinate offset.
            tag.putBoolean("NaturalSite", margin == 24);
        }

        @Override
        protected int getWorldX(int x, int z) {
            // Only X and Z are shifted; getWorldY is inherited, so local y counts up from the box
            // bottom at floor - 24, which is why local FLOOR 24 is the chosen world floor.
            return super.getWorldX(x + margin, z + margin);
        }

        @Override
        protected int getWorldZ(int x, int z) {
            return super.getWorldZ(x + margin, z + margin);
        }

        /** World position of the courtyard shrine. */
        public BlockPos courtyardShrine() {
            // The library's getWorldPos returns a mutable position, so a copy is returned that
            // callers can keep; it includes the margin like every other local position.
            return getWorldPos(SHRINE_X, FLOOR + 2, SHRINE_Z).immutable();
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos referencePos) {
            if (!level.getLevel().dimension().equals(ModDimensions.IMMORTAL_LANDS)) return;
            // Kind 4, for example, gives layout 1 with the demonic palette.
            int layout = kind % 3;
            boolean demonic = kind >= 3;
            Palette p = new Palette(
                    (demonic ? ImmortalContent.ECLIPSE : ImmortalContent.MARBLE).get().defaultBlockState(),
                    (demonic ? ImmortalContent.CRIMSON : ImmortalContent.ROOF).get().defaultBlockState(),
                    ImmortalContent.ASTRAL.get().defaultBlockState(),
                    (demonic ? ImmortalContent.DEMON_LANTERN : ImmortalContent.LANTERN).get().defaultBlockState());
            // Terrain goes first, so every later fill overwrites the reshaped ground instead of
            // being buried or cleared by it.
            landscape(level, box);
            fill(level, box, p.trim, 44, 24, 2, 50, 24, 89);                 // central spirit way
            // East-west roads, each three blocks wide, centred on z 19, 40, 58 and 81.
            for (int z : new int[]{19, 40, 58, 81}) fill(level, box, p.stone, 10, 24, z - 1, 84, 24, z + 1);
            for (int x : new int[]{11, 31, 63, 83}) fill(level, box, p.stone, x - 1, 24, 18, x + 1, 24, 83);
            walls(level, box, p);

            // This open gate hall spans x 39 to 55 across the 42 to 52 gap that walls leaves in
            // the north wall.
            hall(level, box, p, 39, 6, 55, 16, 24, 9, true, 0);              // north entry gate
            for (int x : new int[]{7, 79}) {
                for (int z : new int[]{7, 79}) {
                    // Corner towers grow one block taller per layout index, and with them the roof
                    // they carry.
                    hall(level, box, p, x, z, x + 8, z + 8, 24, 10 + layout, true, 0);
                    // The spire starts at the tower roof's top light, floor 24 + 10 + layout + 1 +
                    // 5 = 40 + layout, at the roof centre x + 4, so it replaces that light and
                    // stands on the ridge trim.
                    if (demonic) spire(level, box, p, x + 4, z + 4, 40 + layout, 7);
                }
            }
            int wingNorth = layout == 1 ? 25 : 23;
            hall(level, box, p, 15, wingNorth, 29, 37, 24, 6, false, 1);     // front side halls
            hall(level, box, p, 65, wingNorth, 79, 37, 24, 6, false, 1);
            hall(level, box, p, 15, 43, 29, 55, 24, 7, false, layout == 1 ? 2 : 3);
            // In layout 0 the east middle hall gets only pillars and a roof, with no walls.
            hall(level, box, p, 65, 43, 79, 55, 24, 7, layout == 0, layout == 1 ? 2 : 3);
            hall(level, box, p, 15, 62, 29, 74, 24, 7, false, 3);            // rear side halls
            hall(level, box, p, 65, 62, 79, 74, 24, 7, false, 3);
            hall(level, box, p, 40, 43, 54, 53, 24, 7, true, 0);             // central open hall
            hall(level, box, p, 34, 63, 60, 83, 24, 9, false, 4);            // grand pavilion
            // Raised hall whose floor at y 38 sits just above the grand pavilion's top roof tier
            // at y 37.
            hall(level, box, p, 40, 67, 54, 79, 38, 7, false, 0);            // terrace hall
            if (layout == 2) hall(level, box, p, 44, 70, 50, 76, 50, 5, true, 0); // open top pavilion

            // Stair from the ground up to the terrace hall.
            for (int step = 0; step < 14; step++) {
                // Each step is a solid stone column from y 25 up to the step at z 64 + step, so
                // after 14 steps the stair reaches y 38 at z 77. The stair runs inside the grand
                // pavilion after the halls are built, so the air cleared above each step cuts
                // through the pavilion roof.
                fill(level, box, p.stone, 56, 25, 64 + step, 58, 25 + step, 64 + step);
                fill(level, box, (demonic ? Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS
                        : ImmortalContent.STAIRS.get()).defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH),
                        56, 25 + step, 64 + step, 58, 25 + step, 64 + step);
                fill(level, box, Blocks.AIR.defaultBlockState(), 56, 26 + step, 64 + step, 58, 28 + step, 64 + step);
            }
            // Landing at the top step's height, bridging x 56 to 58 west to the terrace hall's
            // east wall at x 54.
            fill(level, box, p.stone, 53, 38, 77, 58, 38, 78);
            // This clearance includes x 54, cutting a three-high doorway into the terrace hall's
            // east wall at z 77 and 78.
            fill(level, box, Blocks.AIR.defaultBlockState(), 54, 39, 77, 58, 41, 78);

            // Dais with a lit plinth inside the grand pavilion.
            fill(level, box, p.trim, 44, 25, 78, 50, 25, 81);
            fill(level, box, p.stone, 46, 26, 80, 48, 28, 80);
            placeBlock(level, p.light, 47, 29, 80, box);

            // Built after the halls; the four trees stand on the road crossings at z 19 and 81.
            courtyard(level, box, p, layout, demonic);

            // Lamps along the roads.
            for (int x : new int[]{34, 60}) for (int z : new int[]{19, 40, 58, 84}) lamp(level, box, p, x, z, 3);
            // Base under the shrine.
            fill(level, box, p.stone, 46, 25, 47, 48, 25, 49);
            // The shrine block is looked up by kind, so SHRINES must hold an entry for each kind
            // from 0 to 5.
            placeBlock(level, ImmortalContent.SHRINES.get(kind).get().defaultBlockState(), SHRINE_X, 26, SHRINE_Z, box);
            if (demonic) {
                // Four more spires on the road lines, growing two blocks taller per layout index.
                for (int x : new int[]{35, 59})
                    for (int z : new int[]{20, 58}) spire(level, box, p, x, z, 25, 13 + layout * 2);
            }

            // Each entry is x, z, rank. The slot index is the bit recorded in the Residents mask,
            // so reordering or inserting entries changes which residents saved pieces treat as
            // spawned. An int mask holds at most 32 slots.
            int[][] residents = {
                    {43, 20, 0}, {51, 20, 0}, {22, 30, 0}, {72, 30, 0}, {35, 39, 0}, {59, 39, 0},
                    {39, 57, 0}, {55, 57, 0}, {22, 70, 1}, {72, 70, 1}, {22, 49, 1}, {47, 75, 2},
            };
            // One attempt per slot; spawn skips residents outside this chunk's box, so each Adept
            // appears during the postProcess call for the chunk that contains it.
            for (int slot = 0; slot < residents.length; slot++)
                spawn(level, box, slot, residents[slot][0], 25, residents[slot][1], residents[slot][2]);
        }

        /** Blends the terrain around the site into the natural surface. */
        private void landscape(WorldGenLevel level, BoundingBox box) {
            // A margin of 0 means the coordinate scheme without the skirt, which only the
            // flattening terrain pass supports.
            if (margin == 0) {
                legacyLandscape(level, box);
                return;
            }
            // World position of local (0, 0), the footprint corner.
            int originX = boundingBox.minX() + margin;
            int originZ = boundingBox.minZ() + margin;
            // Local range is the footprint plus its 24-block skirt, cut down to the columns of the
            // chunk box being processed.
            int minX = Math.max(-24, box.minX() - originX);
            int maxX = Math.min(SIZE - 1 + 24, box.maxX() - originX);
            int minZ = Math.max(-24, box.minZ() - originZ);
            int maxZ = Math.min(SIZE - 1 + 24, box.maxZ() - originZ);
            ImmortalIslands geography = ImmortalIslands.forState(level.getLevel().getChunkSource().randomState());
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Euclidean distance from the column to the square of local 2 to 92 on both
                    // axes; it is 0 inside that square.
                    double nearestEdge = Math.sqrt(Math.max(Math.max(2 - x, x - 92), 0) * Math.max(Math.max(2 - x, x - 92), 0)
                            + Math.max(Math.max(2 - z, z - 92), 0) * Math.max(Math.max(2 - z, z - 92), 0));
                    // Blend radius around 20 blocks, wobbled by noise sampled at a fixed y of 503
                    // so the rim stays irregular.
                    double rim = 20.0
                            + 3.0 * geography.noise().getValue((originX + x) * 0.06, 503, (originZ + z) * 0.06);
                    if (nearestEdge >= rim) continue;
                    // One below the heightmap value is the topmost block of the column.
                    int natural = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, originX + x, originZ + z) - 1;
                    int ground = boundingBox.minY() + FLOOR;
                    // Columns more than 20 blocks above or below the floor are left untouched, so
                    // cliffs and deep drops keep their shape.
                    if (natural < ground - 20 || natural > ground + 20) continue;
                    double blend = nearestEdge / rim;
                    // Smoothstep eases the slope into both the floor and the natural ground. For
                    // example, nearestEdge 10 and rim 20 give 0.5, which stays 0.5; with ground
                    // 100 and natural 110, surface becomes 105.
                    blend = blend * blend * (3 - 2 * blend);
                    int surface = (int) Math.round(ground * (1 - blend) + natural * blend);
                    // Starting 3 below the lower of natural and surface keeps a solid base. In the
                    // 100/110 example this gives stone at 102, dirt at 103 and 104 and grass at
                    // 105.
                    for (int y = Math.min(natural, surface) - 3; y <= surface; y++) {
                        BlockState fill = y == surface ? Blocks.GRASS_BLOCK.defaultBlockState()
                                : y >= surface - 2 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
                        placeBlock(level, fill, x, y - boundingBox.minY(), z, box);
                    }
                    // Removes any ground left above the new surface, for example 106 to 111 in
                    // that example.
                    for (int y = surface + 1; y <= natural + 1; y++) {
                        placeBlock(level, Blocks.AIR.defaultBlockState(), x, y - boundingBox.minY(), z, box);
                    }
                    // Winding dirt path leading north away from the gate.
                    if (z < 6 && z > -17 && Math.abs(x - (47 + Math.sin(z * 0.14) * 2)) < 2.4) {
                        placeBlock(level, Blocks.DIRT_PATH.defaultBlockState(), x, surface - boundingBox.minY(), z, box);
                    }
                }
            }
        }

        /**
         * Flattens the full footprint within local 2 to 92. It fills stone downward until it meets
         * solid ground, then lays dirt and grass at FLOOR and clears up to 46 blocks above.
         */
        private void legacyLandscape(WorldGenLevel level, BoundingBox box) {
            int minX = Math.max(2, box.minX() - boundingBox.minX());
            int maxX = Math.min(92, box.maxX() - boundingBox.minX());
            int minZ = Math.max(2, box.minZ() - boundingBox.minZ());
            int maxZ = Math.min(92, box.maxZ() - boundingBox.minZ());
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    int rim = Math.min(Math.min(x, 94 - x), Math.min(z, 94 - z));
                    // Fill depth grows with distance from the edge up to 24. A column at x 2 has
                    // rim 2 and depth 7, so stone may go from y 21 down to 17.
                    int depth = Math.min(24, rim + 5);
                    for (int y = FLOOR - 3; y >= FLOOR - depth; y--) {
                        BlockPos worldPos = getWorldPos(x, y, z);
                        // Stops at the first block that renders solid, so existing ground below is
                        // not replaced.
                        if (level.getBlockState(worldPos).isSolidRender(level, worldPos)) break;
                        placeBlock(level, Blocks.STONE.defaultBlockState(), x, y, z, box);
                    }
                    placeBlock(level, Blocks.DIRT.defaultBlockState(), x, FLOOR - 2, z, box);
                    placeBlock(level, Blocks.DIRT.defaultBlockState(), x, FLOOR - 1, z, box);
                    placeBlock(level, Blocks.GRASS_BLOCK.defaultBlockState(), x, FLOOR, z, box);
                    for (int y = FLOOR + 1; y <= FLOOR + 46; y++) {
                        BlockPos worldPos = getWorldPos(x, y, z);
                        if (!level.getBlockState(worldPos).isAir()) placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                    }
                }
            }
        }

        private void walls(WorldGenLevel level, BoundingBox box, Palette p) {
            // The loop runs from 7 to 87 on every side, so the four corner columns at 6 and 88 get
            // no wall blocks.
            for (int i = 7; i <= 87; i++) {
                // Leaves an 11-block gap in the north wall only, matching the gate hall and spirit
                // way.
                boolean gate = i >= 42 && i <= 52;
                for (int y = FLOOR + 1; y <= FLOOR + 4; y++) {
                    // The top course of each wall uses the roof block as a cap.
                    BlockState wall = y == FLOOR + 4 ? p.roof : p.stone;
                    if (!gate) placeBlock(level, wall, i, y, 6, box);
                    placeBlock(level, wall, i, y, 88, box);
                    placeBlock(level, wall, 6, y, i, box);
                    placeBlock(level, wall, 88, y, i, box);
                }
                if (i == 15 || i == 31 || i == 63 || i == 79) {
                    // Posts 5 high replace the wall blocks in their column, and their lights sit
                    // at FLOOR + 6, two above the wall cap.
                    lamp(level, box, p, i, 6, 5); lamp(level, box, p, i, 88, 5);
                    lamp(level, box, p, 6, i, 5); lamp(level, box, p, 88, i, 5);
                }
            }
        }

        /** Builds a hall: floor, optional walls with doors and windows, tiered roof and furniture. */
        private void hall(WorldGenLevel level, BoundingBox box, Palette p, int minX, int minZ,
                          int maxX, int maxZ, int floor, int wallHeight, boolean doubleDoor, int furniture) {
            // Integer midpoint, rounding down for even widths.
            int midX = (minX + maxX) / 2;
            int midZ = (minZ + maxZ) / 2;
            fill(level, box, p.stone, minX, floor, minZ, maxX, floor, maxZ);
            // With doubleDoor true the walls, doorways and windows are all skipped, leaving only
            // corner pillars, the trim ring and the roof.
            if (!doubleDoor) {
                for (int y = floor + 1; y <= floor + wallHeight; y++) {
                    // A trim band runs at the third course, matching the top of the three-high
                    // doorways.
                    BlockState wall = y == floor + 3 ? p.trim : p.stone;
                    fill(level, box, wall, minX, y, minZ, maxX, y, minZ);
                    fill(level, box, wall, minX, y, maxZ, maxX, y, maxZ);
                    fill(level, box, wall, minX, y, minZ, minX, y, maxZ);
                    fill(level, box, wall, maxX, y, minZ, maxX, y, maxZ);
                }
                fill(level, box, Blocks.AIR.defaultBlockState(), midX - 1, floor + 1, minZ, midX + 1, floor + 3, minZ);
                fill(level, box, Blocks.AIR.defaultBlockState(), midX - 1, floor + 1, maxZ, midX + 1, floor + 3, maxZ);
                // Regularly spaced window openings in the side walls.
                for (int z = minZ + 3; z <= maxZ - 3; z += 4) {
                    fill(level, box, Blocks.AIR.defaultBlockState(), minX, floor + 3, z, minX, floor + 4, z + 1);
                    fill(level, box, Blocks.AIR.defaultBlockState(), maxX, floor + 3, z, maxX, floor + 4, z + 1);
                }
            }
            for (int x : new int[]{minX, maxX}) {
                for (int z : new int[]{minZ, maxZ}) {
                    fill(level, box, p.trim, x, floor + 1, z, x, floor + wallHeight, z);
                }
            }
            fill(level, box, p.trim, minX, floor + wallHeight, minZ, maxX, floor + wallHeight, minZ);
            fill(level, box, p.trim, minX, floor + wallHeight, maxZ, maxX, floor + wallHeight, maxZ);
            fill(level, box, p.trim, minX, floor + wallHeight, minZ, minX, floor + wallHeight, maxZ);
            fill(level, box, p.trim, maxX, floor + wallHeight, minZ, maxX, floor + wallHeight, maxZ);
            // The roof overhangs the walls by 2 and starts one block above the trim ring.
            roof(level, box, p, minX - 2, minZ - 2, maxX + 2, maxZ + 2, floor + wallHeight + 1);
            // The lantern hangs one block below the wall top, on a single chain link at the top
            // course.
            hangingLight(level, box, p, midX, floor + wallHeight - 1, midZ, floor + wallHeight + 1);

            // Values 1, 2 and 3 add furniture; any other value, including the 0 and 4 used by the
            // callers, adds none.
            if (furniture == 1) {
                for (int z : new int[]{midZ - 3, midZ + 3}) for (int x : new int[]{minX + 3, maxX - 3}) {
                    fill(level, box, p.roof, x - 1, floor + 1, z - 1, x + 1, floor + 1, z + 1);
                    placeBlock(level, p.light, x, floor + 2, z, box);
                }
            } else if (furniture == 2) {
                for (int x : new int[]{minX + 2, maxX - 2})
                    for (int z = minZ + 2; z <= maxZ - 2; z++) {
                        fill(level, box, p.trim, x, floor + 1, z, x, floor + 4, z);
                        // floorMod keeps offsets north of the centre non-negative, so the lights
                        // fall every 4 blocks from midZ. For z 43 to 55 that is z 45, 49 and 53.
                        if (Math.floorMod(z - midZ, 4) == 0) placeBlock(level, p.light, x, floor + 4, z, box);
                    }
            } else if (furniture == 3) {
                for (int x : new int[]{minX + 3, maxX - 3}) {
                    fill(level, box, p.trim, x - 1, floor + 1, maxZ - 4, x + 1, floor + 1, maxZ - 2);
                    placeBlock(level, p.light, x, floor + 2, maxZ - 3, box);
                }
            }
        }

        private void roof(WorldGenLevel level, BoundingBox box, Palette p,
                          int minX, int minZ, int maxX, int maxZ, int base) {
            // Each tier is inset one block and raised one block; the loop stops early once a
            // narrow roof runs out of width.
            for (int tier = 0; tier < 4; tier++) {
                int x0 = minX + tier, z0 = minZ + tier, x1 = maxX - tier, z1 = maxZ - tier;
                if (x0 > x1 || z0 > z1) break;
                fill(level, box, p.roof, x0, base + tier, z0, x1, base + tier, z1);
            }
            int midX = (minX + maxX) / 2, midZ = (minZ + maxZ) / 2;
            // Ridge three wide, one above the top tier, running from minZ + 4 to maxZ - 4; nothing
            // is placed if that range is empty.
            fill(level, box, p.trim, midX - 1, base + 4, minZ + 4, midX + 1, base + 4, maxZ - 4);
            for (int x : new int[]{minX, maxX}) for (int z : new int[]{minZ, maxZ}) {
                // Raised corner block on the lowest tier, above a lantern hung in the overhang two
                // blocks below the roof base.
                placeBlock(level, p.roof, x, base + 1, z, box);
                hangingLight(level, box, p, x, base - 2, z, base);
            }
            placeBlock(level, p.light, midX, base + 5, midZ, box);
        }

        private void courtyard(WorldGenLevel level, BoundingBox box, Palette p, int layout, boolean demonic) {
            if (layout == 0) { // Twin pools, each with a lit central island.
                for (int x : new int[]{38, 56}) {
                    // Stone basin one below the floor, then a trim rim whose inside is replaced by
                    // water, leaving a 3 by 3 stone island with a light at z 30.
                    fill(level, box, p.stone, x - 4, FLOOR - 1, 24, x + 4, FLOOR - 1, 36);
                    fill(level, box, p.trim, x - 4, FLOOR, 24, x + 4, FLOOR, 36);
                    fill(level, box, Blocks.WATER.defaultBlockState(), x - 3, FLOOR, 25, x + 3, FLOOR, 35);
                    fill(level, box, p.stone, x - 1, FLOOR, 29, x + 1, FLOOR, 31);
                    placeBlock(level, p.light, x, FLOOR + 1, 30, box);
                }
            } else if (layout == 1) { // Paved squares with lit pillars.
                for (int x : new int[]{37, 57}) for (int z : new int[]{25, 31, 37}) {
                    fill(level, box, p.stone, x - 2, FLOOR, z - 2, x + 2, FLOOR, z + 2);
                    fill(level, box, p.trim, x, FLOOR + 1, z, x, FLOOR + 4, z);
                    placeBlock(level, p.light, x, FLOOR + 5, z, box);
                }
            } else { // Paving with a square ring and a cross inlaid in trim.
                for (int x = 35; x <= 59; x++) for (int z = 23; z <= 37; z++) {
                    // Chebyshev distance from (47, 30), so ring 6 is the square through x 41 and
                    // 53 and z 24 and 36.
                    int ring = Math.max(Math.abs(x - 47), Math.abs(z - 30));
                    placeBlock(level, ring == 6 || x == 47 || z == 30 ? p.trim : p.stone, x, FLOOR, z, box);
                }
                for (int x : new int[]{37, 57}) for (int z : new int[]{25, 35}) lamp(level, box, p, x, z, 2);
            }
            // Four trees with a lantern hanging from an inward branch.
            for (int x : new int[]{21, 73}) for (int z : new int[]{19, 81}) {
                fill(level, box, Blocks.CHERRY_LOG.defaultBlockState(), x, FLOOR + 1, z, x, FLOOR + 4, z);
                BlockState leaves = (demonic ? Blocks.DARK_OAK_LEAVES : Blocks.CHERRY_LEAVES)
                        .defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
                // The lower canopy covers the trunk top at FLOOR + 4 with leaves; the branch
                // placed next puts a log back there.
                fill(level, box, leaves, x - 2, FLOOR + 4, z - 2, x + 2, FLOOR + 5, z + 2);
                fill(level, box, leaves, x - 1, FLOOR + 6, z - 1, x + 1, FLOOR + 6, z + 1);
                // Points the branch two blocks toward the site centre, for example from x 21 to
                // 23.
                int inward = x < 47 ? x + 2 : x - 2;
                fill(level, box, Blocks.CHERRY_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X),
                        Math.min(x, inward), FLOOR + 4, z, Math.max(x, inward), FLOOR + 4, z);
                // The lantern hangs from the branch end at FLOOR + 2, on one chain link at FLOOR +
                // 3.
                hangingLight(level, box, p, inward, FLOOR + 2, z, FLOOR + 4);
            }
        }

        private void lamp(WorldGenLevel level, BoundingBox box, Palette p, int x, int z, int height) {
            fill(level, box, p.stone, x, FLOOR + 1, z, x, FLOOR + height, z);
            placeBlock(level, p.light, x, FLOOR + height + 1, z, box);
        }

        private void hangingLight(WorldGenLevel level, BoundingBox box, Palette p, int x, int bottom, int z, int top) {
            // At least one block must lie between lantern and anchor for the chain. Every caller
            // in this file passes top = bottom + 2, giving one link.
            if (top <= bottom + 1) throw new IllegalArgumentException("Suspended sect lantern needs a chain and anchor");
            fill(level, box, Blocks.CHAIN.defaultBlockState().setValue(ChainBlock.AXIS, Direction.Axis.Y),
                    x, bottom + 1, z, x, top - 1, z);
            // The palette light must carry the lantern HANGING property for setValue to succeed.
            placeBlock(level, p.light.setValue(LanternBlock.HANGING, true), x, bottom, z, box);
        }

        private void spire(WorldGenLevel level, BoundingBox box, Palette p, int x, int z, int base, int height) {
            // The stone core ends 3 below the top, so the roof-block column rises 3 clear of it.
            // With base 25 and height 13, the core spans 25 to 35, the column 25 to 38 and the
            // light sits at 39.
            fill(level, box, p.stone, x - 1, base, z - 1, x + 1, base + height - 3, z + 1);
            fill(level, box, p.roof, x, base, z, x, base + height, z);
            placeBlock(level, p.light, x, base + height + 1, z, box);
        }

        private void fill(WorldGenLevel level, BoundingBox box, BlockState block,
                          int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            // Clips only X and Z to the chunk box, translated back into local coordinates
            // including the margin; Y is left for placeBlock to reject, and an empty range places
            // nothing.
            int x0 = Math.max(minX, box.minX() - boundingBox.minX() - margin);
            int x1 = Math.min(maxX, box.maxX() - boundingBox.minX() - margin);
            int z0 = Math.max(minZ, box.minZ() - boundingBox.minZ() - margin);
            int z1 = Math.min(maxZ, box.maxZ() - boundingBox.minZ() - margin);
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
                for (int y = minY; y <= maxY; y++) placeBlock(level, block, x, y, z, box);
        }

        private synchronized void spawn(WorldGenLevel level, BoundingBox box, int slot,
                                        int x, int y, int z, int rank) {
            BlockPos position = getWorldPos(x, y, z);
            // The slot is the bit index, so slot 11 maps to bit 2048; slots beyond 31 would wrap
            // to reuse other bits.
            int residentBit = 1 << slot;
            if ((spawned & residentBit) != 0 || !box.isInside(position)) return;
            ImmortalEntity adept = ModEntities.IMMORTAL.get().create(level.getLevel());
            // A failed create leaves the bit unset, so a later postProcess call for the same chunk
            // can try again.
            if (adept == null) return;
            // Centres the Adept on the block and faces it north at yaw 180.
            adept.moveTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D, 180.0F, 0.0F);
            adept.resident(position, rank);
            adept.demonic(kind >= 3);
            level.addFreshEntity(adept);
            // The bit is set only after the entity is added, and it is saved in the Residents tag.
            spawned |= residentBit;
        }
    }
}
