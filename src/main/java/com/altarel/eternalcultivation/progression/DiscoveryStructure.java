/*
 * Generates one of three underground or surface discovery chambers, chosen by kind 0 to 2, each
 * restricted to its own dimension by dimension(). findGenerationPoint samples the ground over a
 * 21×21 area from the chunk's minimum corner and rejects uneven terrain or terrain near the build
 * limits. It then picks a base height: kind 1 sits on the highest floor sample, and the others are
 * sunk 12 blocks below a surface sample. Piece saves kind to NBT, and postProcess draws the room
 * in local coordinates through put(). put() mirrors each state and, for kind 1, shifts local y up
 * by 12, so local y 0 is always the chamber floor.
 */
package com.altarel.eternalcultivation.progression;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.altarel.eternalcultivation.sect.SectStructures;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class DiscoveryStructure extends Structure {
    /**
     * The discovery field only accepts 0 to 2, matching the three branches used throughout.
     */
    public static final MapCodec<DiscoveryStructure> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    settingsCodec(instance),
                    Codec.intRange(0, 2).fieldOf("discovery").forGetter(structure -> structure.kind)
            ).apply(instance, DiscoveryStructure::new));
    public final int kind;

    public DiscoveryStructure(Structure.StructureSettings settings, int kind) {
        super(settings);
        this.kind = kind;
    }

    /**
     * Kind 0 maps to the azure dimension, kind 1 to cinder, and any other value to blackstone.
     */
    public static ResourceKey<Level> dimension(int kind) {
        return kind == 0 ? ModDimensions.AZURE_EXPANSE
                : kind == 1 ? ModDimensions.CINDER_HEAVEN : ModDimensions.BLACKSTONE_REACHES;
    }

    @Override
    public StructureType<?> type() {
        return SectStructures.DISCOVERY.get();
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        // The dimension filter can only apply when the height accessor is a WorldGenLevel;
        // postProcess repeats the check so no blocks are placed elsewhere.
        if (context.heightAccessor() instanceof WorldGenLevel level
                && !level.getLevel().dimension().equals(dimension(kind))) {
            return Optional.empty();
        }
        int x = context.chunkPos().getMinBlockX();
        int z = context.chunkPos().getMinBlockZ();
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        // Nine ocean-floor samples on a 3×3 grid at offsets 2, 10 and 18 give the lowest and
        // highest ground under the footprint.
        for (int dx : new int[]{2, 10, 18}) {
            for (int dz : new int[]{2, 10, 18}) {
                int y = context.chunkGenerator().getFirstOccupiedHeight(x + dx, z + dz,
                        Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
                low = Math.min(low, y);
                high = Math.max(high, y);
            }
        }
        // The surface is sampled where each layout exits at the south edge: x+10 for kind 1's
        // front stairs, and x+17 for the stair corridor of the other kinds.
        int surface = context.chunkGenerator().getFirstOccupiedHeight(
                x + (kind == 1 ? 10 : 17), z + 20, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // Spread above 9 rejects, so floor samples 60 and 70 fail. So does ground within 20 blocks
        // of the minimum build height. The last test rejects a top at surface+5, which is the
        // piece's highest block for kinds 0 and 2.
        if (high - low > 9 || low < context.heightAccessor().getMinBuildHeight() + 20
                || surface + 5 >= context.heightAccessor().getMaxBuildHeight()) {
            return Optional.empty();
        }
        // Kind 1 needs near-flat ground: for example low 64, high 66 and a world-surface sample of
        // 66 pass, while a surface of 67 fails.
        if (kind == 1 && (high - low > 2 || surface != high)) {
            return Optional.empty();
        }
        // For kinds 0 and 2 the base is surface − 12, so local y 12, the stair landing, lands at
        // the sampled surface height.
        int y = kind == 1 ? high : surface - 12;
        return Optional.of(new Structure.GenerationStub(new BlockPos(x + 10, surface, z + 10),
                builder -> builder.addPiece(new Piece(x, y, z, kind))));
    }

    public static final class Piece extends StructurePiece {
        public final int kind;

        public Piece(int x, int y, int z, int kind) {
            // The box spans 21×21 horizontally and up to y+17; kind 1 reaches 12 blocks lower to
            // hold its foundation. Orientation is fixed to SOUTH, so local axes map the same way
            // in every chunk.
            super(SectStructures.DISCOVERY_PIECE.get(), 0, new BoundingBox(x, kind == 1 ? y - 12 : y, z,
                    x + 20, y + 17, z + 20));
            this.kind = kind;
            setOrientation(Direction.SOUTH);
        }

        public Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(SectStructures.DISCOVERY_PIECE.get(), tag);
            // Loaded kinds are clamped to 0 to 2, so a bad tag still selects a valid layout.
            this.kind = Math.clamp(tag.getInt("Discovery"), 0, 2);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("Discovery", kind);
        }

        private void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
            // placeBlock clips to box, so each chunk's postProcess call writes only its own part.
            // The +12 for kind 1 turns local y 0 into the box's floor level rather than its
            // bottom.
            placeBlock(level, state.mirror(Mirror.LEFT_RIGHT), x, y + (kind == 1 ? 12 : 0), z, box);
        }

        private void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, Block block) {
            put(level, box, x, y, z, block.defaultBlockState());
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pos) {
            if (!level.getLevel().dimension().equals(DiscoveryStructure.dimension(kind))) {
                return;
            }
            Block stone = kind == 0 ? Blocks.PRISMARINE_BRICKS
                    : kind == 1 ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.DEEPSLATE_BRICKS;
            Block trim = kind == 0 ? Blocks.DARK_PRISMARINE
                    : kind == 1 ? Blocks.CUT_COPPER : Blocks.CHISELED_DEEPSLATE;
            for (int x = 0; x <= 20; x++) {
                for (int z = 0; z <= 20; z++) {
                    // Kind 1's foundation: from local y -1 down to -12, stone fills each column
                    // until it leaves the box or reaches a solid-rendering block, so it stops at
                    // the ground.
                    if (kind == 1) {
                        for (int y = -1; y >= -12; y--) {
                            BlockPos target = getWorldPos(x, y + 12, z);
                            if (!box.isInside(target) || level.getBlockState(target).isSolidRender(level, target)) {
                                break;
                            }
                            put(level, box, x, y, z, stone);
                        }
                    }
                    // Local layers 0 to 2 form the floor for every kind.
                    for (int y = 0; y <= 2; y++) put(level, box, x, y, z, stone);
                    for (int y = 3; y <= 17; y++) {
                        boolean wall = x <= 2 || x >= 18 || z <= 2 || z >= 18;
                        // For kinds 0 and 2 this builds a 3-thick perimeter wall up to y 9 with a
                        // solid ceiling at y 9. Kind 0 gets a glass skylight over x and z 4 to 16.
                        // Kind 1 gets only air above its floor, leaving it open.
                        BlockState state = y <= 9 && (wall || y == 9) && kind != 1
                                ? (y == 9 && kind == 0 && x > 3 && x < 17 && z > 3 && z < 17
                                ? Blocks.GLASS.defaultBlockState() : stone.defaultBlockState())
                                : Blocks.AIR.defaultBlockState();
                        // Kind 0 stacks a three-deep water pool over the skylight, rimmed by stone
                        // on the outermost ring. Kind 2 buries its ceiling under three layers of
                        // deepslate instead.
                        if (kind == 0 && y >= 10 && y <= 12) {
                            state = x == 0 || x == 20 || z == 0 || z == 20
                                    ? stone.defaultBlockState() : Blocks.WATER.defaultBlockState();
                        } else if (kind == 2 && y >= 10 && y <= 12) {
                            state = Blocks.DEEPSLATE.defaultBlockState();
                        }
                        put(level, box, x, y, z, state);
                    }
                    // A trim cross runs across the top floor layer along the centre lines x = 10
                    // and z = 10.
                    if (x == 10 || z == 10) put(level, box, x, 2, z, trim);
                }
            }
            // Four pillars at (4,4), (4,16), (16,4) and (16,16) are trim from y 3 to 6, capped by
            // a light block at y 7.
            for (int x : new int[]{4, 16}) {
                for (int z : new int[]{4, 16}) {
                    for (int y = 3; y <= 6; y++) put(level, box, x, y, z, trim);
                    put(level, box, x, 7, z, kind == 0 ? Blocks.SEA_LANTERN
                            : kind == 1 ? Blocks.SHROOMLIGHT : Blocks.OCHRE_FROGLIGHT);
                }
            }
            if (kind == 1) {
                // Kind 1 gets a copper ring in the floor with sides at x and z 5 and 15 around a
                // shroomlight centre.
                for (int i = 5; i <= 15; i++) {
                    put(level, box, i, 2, 5, Blocks.CUT_COPPER);
                    put(level, box, 15, 2, i, Blocks.CUT_COPPER);
                    put(level, box, i, 2, 15, Blocks.CUT_COPPER);
                    put(level, box, 5, 2, i, Blocks.CUT_COPPER);
                }
                put(level, box, 10, 2, 10, Blocks.SHROOMLIGHT);
                // The south entrance: the stone edge at z 18 to 20 is partly cut away and replaced
                // by north-facing stairs at z 20 (y 1) and z 19 (y 2). Players step up onto the
                // floor from outside.
                for (int x = 8; x <= 12; x++) {
                    for (int z = 18; z <= 20; z++) {
                        put(level, box, x, 2, z, stone);
                    }
                }
                for (int x = 8; x <= 12; x++) {
                    put(level, box, x, 2, 20, Blocks.AIR);
                    put(level, box, x, 1, 20, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, Direction.NORTH));
                    put(level, box, x, 2, 19, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, Direction.NORTH));
                }
            } else {
                // A staircase corridor in x 15 to 19 climbs south: step = min(11, z − 7), so z 8
                // gives 1, z 12 gives 5, and z 18 onward gives 11. For z = 12, stone fills to y 6,
                // stairs sit at y 6, glass roofs at y 10, leaving air at y 7 to 9. At z 19 and 20
                // the top is plain stone with no glass, forming the landing.
                for (int z = 8; z <= 20; z++) {
                    int step = Math.min(11, z - 7);
                    for (int x = 15; x <= 19; x++) {
                        for (int y = 3; y <= Math.min(17, step + 6); y++) {
                            boolean wall = x == 15 || x == 19;
                            put(level, box, x, y, z, wall || y <= step + 1
                                    ? stone.defaultBlockState() : Blocks.AIR.defaultBlockState());
                        }
                    }
                    for (int x = 16; x <= 18; x++) {
                        put(level, box, x, step + 1, z, z <= 18
                                ? Blocks.STONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH)
                                : stone.defaultBlockState());
                        if (z <= 18) put(level, box, x, step + 5, z, Blocks.GLASS);
                    }
                }
                // Cuts a 2-wide, 3-high doorway in the corridor's inner wall at x 15, joining the
                // room to the bottom of the stairs.
                for (int z = 8; z <= 9; z++) {
                    for (int y = 3; y <= 5; y++) {
                        put(level, box, 15, y, z, Blocks.AIR);
                    }
                }
                // Kind 2 gets five bookshelves along z 17 at odd x from 5 to 13.
                if (kind == 2) {
                    for (int x = 5; x <= 13; x += 2) {
                        put(level, box, x, 3, 17, Blocks.CHISELED_BOOKSHELF);
                    }
                }
            }
            // The core goes at the room centre and the four nodes go at OFFSETS around it. Each
            // node's VALUE is 0, except kind 2, which assigns 2, 0, 3 and 1 by offset index.
            put(level, box, 10, 3, 10, GuardianDiscoveries.CORES.get(kind).get());
            for (int i = 0; i < 4; i++) {
                put(level, box, 10 + GuardianDiscoveries.OFFSETS[i][0], 3,
                        10 + GuardianDiscoveries.OFFSETS[i][1],
                        GuardianDiscoveries.NODES.get(kind).get().defaultBlockState()
                                .setValue(GuardianDiscoveries.VALUE,
                                        kind == 2 ? new int[]{2, 0, 3, 1}[i] : 0));
            }
        }
    }
}
