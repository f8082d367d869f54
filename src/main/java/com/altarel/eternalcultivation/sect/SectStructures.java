/*
 * Registers and implements sect hall structures, and registers the structure and piece types of
 * four other structures. A plain Hall sits on the surface in a fixed-size box. A compound Hall
 * searches nine nearby origins for ground that is flat enough, lies above sea level and has a
 * front edge close to floor height. It then passes the chosen floor height and front drop to a
 * single Piece. The Piece builds chunk by chunk in postProcess, so the foundation, buildings,
 * entrance stairs and resident spawns each handle only what lies inside the current chunk bounds,
 * while a saved bit mask keeps residents from spawning twice.
 */
package com.altarel.eternalcultivation.sect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.progression.DiscoveryStructure;
import com.altarel.eternalcultivation.progression.MemoryCourtStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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

public final class SectStructures {
    /**
     * Both registers use the mod namespace, and every entry below is added to one of them; the
     * returned Suppliers can only be read once registration has run.
     */
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "eternal_cultivation");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "eternal_cultivation");
    /**
     * A StructureType supplies a codec, so each type entry is a lambda returning the structure's
     * MapCodec, while piece entries use the (context, tag) constructor as the loader for saved
     * pieces.
     */
    public static final Supplier<StructureType<Hall>> HALL =
            TYPES.register("sect_hall", () -> () -> Hall.CODEC);
    public static final Supplier<StructurePieceType> PIECE =
            PIECES.register("sect_hall", () -> Piece::new);
    public static final Supplier<StructureType<JadeSpringStructure>> SPRING =
            TYPES.register("jadeflame_spring", () -> () -> JadeSpringStructure.CODEC);
    public static final Supplier<StructureType<GuardianSanctumStructure>> SANCTUM =
            TYPES.register("guardian_sanctum", () -> () -> GuardianSanctumStructure.CODEC);
    public static final Supplier<StructurePieceType> SANCTUM_PIECE =
            PIECES.register("guardian_sanctum", () -> GuardianSanctumStructure.Piece::new);
    public static final Supplier<StructurePieceType> SPRING_PIECE =
            PIECES.register("jadeflame_spring", () -> JadeSpringStructure.Piece::new);
    public static final Supplier<StructureType<MemoryCourtStructure>> MEMORY_COURT =
            TYPES.register("memory_court", () -> () -> MemoryCourtStructure.CODEC);
    public static final Supplier<StructurePieceType> MEMORY_PIECE =
            PIECES.register("memory_court", () -> MemoryCourtStructure.Piece::new);
    public static final Supplier<StructureType<DiscoveryStructure>> DISCOVERY =
            TYPES.register("guardian_discovery", () -> () -> DiscoveryStructure.CODEC);
    public static final Supplier<StructurePieceType> DISCOVERY_PIECE =
            PIECES.register("guardian_discovery", () -> DiscoveryStructure.Piece::new);

    public static final class Hall extends Structure {
        /**
         * demonic is required in the data; academy and compound default to false when absent.
         */
        public static final MapCodec<Hall> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(settingsCodec(instance), Codec.BOOL.fieldOf("demonic").forGetter(s -> s.demonic),
                        Codec.BOOL.optionalFieldOf("academy", false).forGetter(s -> s.academy),
                        Codec.BOOL.optionalFieldOf("compound", false).forGetter(s -> s.compound))
                .apply(instance, Hall::new));
        private final boolean demonic;
        private final boolean academy;
        private final boolean compound;

        public Hall(StructureSettings settings, boolean demonic) {
            this(settings, demonic, false);
        }

        public Hall(StructureSettings settings, boolean demonic, boolean academy) {
            this(settings, demonic, academy, false);
        }

        public Hall(StructureSettings settings, boolean demonic, boolean academy, boolean compound) {
            super(settings);
            this.demonic = demonic;
            this.academy = academy;
            this.compound = compound;
        }

        @Override
        public StructureType<?> type() {
            return HALL.get();
        }

        @Override
        protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            // No site is offered outside the configured sect dimension, but the check only runs
            // when the height accessor is a WorldGenLevel.
            if (context.heightAccessor() instanceof WorldGenLevel level
                    && !SectWorldgen.allows(level.getLevel().dimension())) return Optional.empty();
            int x = context.chunkPos().getMinBlockX(), z = context.chunkPos().getMinBlockZ();
            if (compound) {
                int width = SectStructures.width(demonic, academy), depth = SectStructures.depth(demonic, academy),
                        height = SectStructures.height(demonic, academy);
                // Candidate origins step 32 blocks back on each axis, nine in all, so the
                // footprint may start up to 64 blocks before this chunk; candidates are tried dz
                // within dx, and the first to pass terrain, biome and StructureSiteCheck wins.
                for (int dx : new int[]{0, -32, -64}) for (int dz : new int[]{0, -32, -64}) {
                    Optional<GenerationStub> site = compoundSite(context, x + dx, z + dz, width, depth, height);
                    if (site.isPresent() && validSiteBiome(context, site.get())
                            && StructureSiteCheck.hallSiteAllowed(this, context, site.get()))
                        return site;
                }
                return Optional.empty();
            }
            // Plain halls sample the surface nine blocks in, the centre of the non-academy box; a
            // surface at or within two blocks of the minimum build height falls back to y 80, and
            // the 16-block headroom check rejects roofs that would reach the build limit.
            int surface = context.chunkGenerator().getFirstOccupiedHeight(x + 9, z + 9,
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
            int y = surface <= context.heightAccessor().getMinBuildHeight() + 2 ? 80 : surface;
            if (y + 16 >= context.heightAccessor().getMaxBuildHeight()) return Optional.empty();
            return Optional.of(new GenerationStub(new BlockPos(x + 9, y, z + 9),
                    builder -> builder.addPiece(new Piece(x, y, z, demonic, academy))));
        }

        /**
         * Gives the area a hall could occupy around this chunk. For compound halls it merges the
         * boxes of every candidate whose terrain and biome pass, skipping StructureSiteCheck, so
         * it contains any site findGenerationPoint could choose; with no passing candidate the
         * result is empty.
         */
        public Optional<BoundingBox> siteEnvelope(GenerationContext context) {
            if (!compound)
                return findValidGenerationPoint(context).map(stub -> stub.getPiecesBuilder().getBoundingBox());
            List<BoundingBox> bounds = new ArrayList<>();
            int x = context.chunkPos().getMinBlockX(), z = context.chunkPos().getMinBlockZ();
            for (int dx : new int[]{0, -32, -64}) for (int dz : new int[]{0, -32, -64}) {
                Optional<GenerationStub> site = compoundSite(context, x + dx, z + dz,
                        SectStructures.width(demonic, academy), SectStructures.depth(demonic, academy),
                        SectStructures.height(demonic, academy));
                if (site.isPresent() && validSiteBiome(context, site.get()))
                    bounds.add(site.get().getPiecesBuilder().getBoundingBox());
            }
            return BoundingBox.encapsulatingBoxes(bounds);
        }

        private boolean validSiteBiome(GenerationContext context, GenerationStub site) {
            BlockPos p = site.position();
            // Biome lookups use quart coordinates, so the site centre's block position is shifted
            // right by 2 on each axis.
            return context.validBiome().test(context.biomeSource().getNoiseBiome(p.getX() >> 2, p.getY() >> 2,
                    p.getZ() >> 2, context.randomState().sampler()));
        }

        private Optional<GenerationStub> compoundSite(GenerationContext context, int x, int z, int width, int depth,
                                                      int height) {
            // Nine ocean-floor heights form a 3 by 3 grid: eight blocks in from each edge and on
            // the centre lines.
            int[] h = new int[9];
            int i = 0;
            for (int dx : new int[]{8, width / 2, width - 9}) for (int dz : new int[]{8, depth / 2, depth - 9})
                h[i++] = context.chunkGenerator().getFirstOccupiedHeight(x + dx, z + dz,
                        Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
            Arrays.sort(h);
            // After sorting, h[6] is the third-highest sample, so six samples lie at or below the
            // floor; e.g. 64,65,65,66,66,67,68,70,71 gives y 68 with a spread of 7.
            int y = h[6];
            // front is the ground height at the middle of the front (minimum z) edge, where the
            // entrance stairs go.
            int front = context.chunkGenerator().getFirstOccupiedHeight(x + width / 2, z,
                    Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
            // Rejected if the lowest sample is near the minimum build height, samples spread more
            // than 20, the median or front is below sea level, the front is over 7 below or over 1
            // above the floor, the 24-block foundation passes the minimum, or the top reaches the
            // maximum; passing sites have y - front from -1 to 7.
            if (h[0] <= context.heightAccessor().getMinBuildHeight() + 2 || h[8] - h[0] > 20
                    || h[4] < context.chunkGenerator().getSeaLevel()
                    || front < context.chunkGenerator().getSeaLevel() || y - front > 7 || front > y + 1
                    || y - 24 < context.heightAccessor().getMinBuildHeight()
                    || y + height >= context.heightAccessor().getMaxBuildHeight()) return Optional.empty();
            // The stub is centred on the footprint, and the ledge is y - front floored at 0: y 68
            // with front 64 gives an entrance drop of 4.
            return Optional.of(new GenerationStub(new BlockPos(x + width / 2, y, z + depth / 2),
                    builder -> builder.addPiece(new Piece(x, y, z, demonic, academy, true, Math.max(0, y - front)))));
        }
    }

    /**
     * The three size helpers choose one of four layout constants from the two flags;
     * Piece.compound passes its campus flag, taken from the saved version, in place of the academy
     * field.
     */
    private static int width(boolean demonic, boolean academy) {
        return demonic ? (academy ? DemonicAcademyLayout.WIDTH : DemonicSectLayout.WIDTH) : (academy ? OrthodoxAcademyLayout.WIDTH : OrthodoxSectLayout.WIDTH);
    }

    private static int depth(boolean demonic, boolean academy) {
        return demonic ? (academy ? DemonicAcademyLayout.DEPTH : DemonicSectLayout.DEPTH) : (academy ? OrthodoxAcademyLayout.DEPTH : OrthodoxSectLayout.DEPTH);
    }

    private static int height(boolean demonic, boolean academy) {
        return demonic ? (academy ? DemonicAcademyLayout.HEIGHT : DemonicSectLayout.HEIGHT) : (academy ? OrthodoxAcademyLayout.HEIGHT : OrthodoxSectLayout.HEIGHT);
    }

    public static final class Piece extends StructurePiece {
        private final boolean demonic, academy, compound;
        /**
         * compoundVersion names the compound layout: 1 demonic sect, 2 demonic academy, 3 orthodox
         * sect, 4 orthodox academy, 0 for a plain piece; entranceDrop is the number of stair rows,
         * 0 to 7.
         */
        private final int compoundVersion, entranceDrop;
        // Bit i is set once resident i has been spawned.
        private volatile int spawnedCultivators;

        public Piece(int x, int y, int z, boolean demonic) {
            this(x, y, z, demonic, false);
        }

        public Piece(int x, int y, int z, boolean demonic, boolean academy) {
            this(x, y, z, demonic, academy, false);
        }

        public Piece(int x, int y, int z, boolean demonic, boolean academy, boolean compound) {
            this(x, y, z, demonic, academy, compound, 0);
        }

        /**
         * ledge is the floor height minus the front ground height, clamped to 0..7 so the stair
         * loop never builds more than seven rows; orientation SOUTH maps local x and z straight
         * onto the box's minimum corner.
         */
        public Piece(int x, int y, int z, boolean demonic, boolean academy, boolean compound, int ledge) {
            super(SectStructures.PIECE.get(), 0, bounds(x, y, z, demonic, academy, compound));
            this.demonic = demonic;
            this.academy = academy;
            this.compound = compound;
            compoundVersion = this.compound
                    ? (demonic ? (academy ? 2 : 1) : (academy ? 4 : 3))
                    : 0;
            entranceDrop = Math.clamp(ledge, 0, 7);
            setOrientation(Direction.SOUTH);
        }

        /**
         * Compound boxes start 24 below the floor to hold the foundation and rise to floor plus
         * layout height; plain boxes are 19 by 14 by 19, or 31 by 16 by 31 for academies, because
         * BoundingBox maxima are inclusive.
         */
        private static BoundingBox bounds(int x, int y, int z, boolean demonic, boolean academy, boolean compound) {
            return compound
                    ? new BoundingBox(x, y - 24, z, x + SectStructures.width(demonic, academy) - 1,
                    y + SectStructures.height(demonic, academy),
                    z + SectStructures.depth(demonic, academy) - 1)
                    : new BoundingBox(x, y, z, x + (academy ? 30 : 18), y + (academy ? 15 : 13),
                    z + (academy ? 30 : 18));
        }

        /**
         * Absent tags read as 0 or false, so data without CompoundVersion loads as a plain piece,
         * and with no Cultivators tag no resident counts as spawned.
         */
        public Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(SectStructures.PIECE.get(), tag);
            demonic = tag.getBoolean("Demonic");
            academy = tag.getBoolean("Academy");
            spawnedCultivators = tag.getInt("Cultivators");
            int version = tag.getInt("CompoundVersion");
            // The version is kept only if it fits the flags: for demonic pieces version 1, or 2
            // with academy set; for orthodox pieces 4 with academy set or 3 without; anything else
            // becomes 0.
            compound = demonic ? version == 1 || version == 2 && academy : version == (academy ? 4 : 3);
            compoundVersion = compound ? version : 0;
            entranceDrop = Math.clamp(tag.getInt("EntranceDrop"), 0, 7);
        }

        @Override
        protected synchronized void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putBoolean("Demonic", demonic);
            tag.putBoolean("Academy", academy);
            tag.putInt("Cultivators", spawnedCultivators);
            if (compound) tag.putInt("CompoundVersion", compoundVersion);
            if (compound) tag.putInt("EntranceDrop", entranceDrop);
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunkBounds, ChunkPos chunkPos, BlockPos origin) {
            // Pieces place nothing outside the configured sect dimension, even when the structure
            // was started there.
            if (!SectWorldgen.allows(level.getLevel().dimension())) return;
            if (compound) {
                compound(level, chunkBounds);
                return;
            }
            (academy ? SectAcademyLayout.create(demonic) : SectHallLayout.create(demonic))
                    .forEach((pos, state) ->
                            this.placeBlock(level, state, pos.getX(), pos.getY(), pos.getZ(), chunkBounds));
            // Academy residents have three fixed local spots, and each is spawned only by the
            // chunk that contains it; a set mask bit stops any second spawn, and a failed
            // addFreshEntity leaves the bit clear.
            if (academy) synchronized (this) {
                int[][] spawns = {{15, 1, 23}, {11, 1, 10}, {19, 1, 10}};
                for (int i = 0; i < spawns.length; i++) {
                    int[] spawn = spawns[i];
                    BlockPos pos = this.getWorldPos(spawn[0], spawn[1], spawn[2]);
                    if ((spawnedCultivators & 1 << i) != 0 || !chunkBounds.isInside(pos)) continue;
                    SectCultivator cultivator = ModEntities.SECT_CULTIVATOR.get().create(level.getLevel());
                    cultivator.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
                    cultivator.setYRot(180.0F);
                    // Only the first resident gets true in configure.
                    cultivator.configure(demonic, i == 0);
                    if (level.addFreshEntity(cultivator)) spawnedCultivators |= 1 << i;
                }
            }
        }
        /**
         * Takes layout coordinates whose y 0 is the floor and adds 24, because the piece box
         * begins 24 blocks lower.
         */
        private void compoundBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox bounds) {
            placeBlock(level, state.mirror(getMirror()), x, y + 24, z, bounds);
        }

        private void compound(WorldGenLevel level, BoundingBox chunkBounds) {
            // campus is derived from the saved version, not the academy field, so the layout
            // always matches compoundVersion.
            boolean campus = compoundVersion == 2 || compoundVersion == 4;
            int width = SectStructures.width(demonic, campus);
            int depth = SectStructures.depth(demonic, campus);
            int height = SectStructures.height(demonic, campus);
            List<BlockPos> residents = demonic
                    ? (campus ? DemonicAcademyLayout.RESIDENTS : DemonicSectLayout.RESIDENTS)
                    : (campus ? OrthodoxAcademyLayout.RESIDENTS : OrthodoxSectLayout.RESIDENTS);
            // Clips the layout footprint to this chunk in layout coordinates; if there is no
            // overlap, nothing is placed, residents included.
            int minX = Math.max(0, chunkBounds.minX() - boundingBox.minX());
            int maxX = Math.min(width - 1, chunkBounds.maxX() - boundingBox.minX());
            int minZ = Math.max(0, chunkBounds.minZ() - boundingBox.minZ());
            int maxZ = Math.min(depth - 1, chunkBounds.maxZ() - boundingBox.minZ());
            if (minX > maxX || minZ > maxZ) return;
            BlockState stone = (demonic ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.STONE_BRICKS).defaultBlockState();
            // Each foundation column gets stone from just below the floor down to 24 blocks; the
            // top layer is always placed, and below it the column stops at the first existing
            // solid block, so it only fills the gap to the ground.
            for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) for (int y = -1; y >= -24; y--) {
                BlockPos p = getWorldPos(x, y + 24, z);
                if (!chunkBounds.isInside(p)) continue;
                if (y < -1 && level.getBlockState(p).isSolidRender(level, p)) break;
                compoundBlock(level, stone, x, y, z, chunkBounds);
            }
            // Piece y 25 to 24 + height is the space above the floor; it is cleared before the
            // plan is placed so terrain cannot remain inside the buildings.
            generateAirBox(level, chunkBounds, minX, 25, minZ, maxX, 24 + height, maxZ);
            DemonicSectLayout.Plan plan = demonic
                    ? (campus ? DemonicAcademyLayout.plan() : DemonicSectLayout.plan())
                    : (campus ? OrthodoxAcademyLayout.plan() : OrthodoxSectLayout.plan());
            // The plan is split into 16-block layout chunks (coordinate >> 4); only those
            // overlapping the clipped range are fetched, and placeBlock drops anything outside the
            // chunk bounds.
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++)
                for (Map.Entry<BlockPos, BlockState> entry : plan.chunk(cx, cz)) {
                    BlockPos p = entry.getKey();
                    compoundBlock(level, entry.getValue(), p.getX(), p.getY(), p.getZ(), chunkBounds);
                }
            // Across an 11-block strip centred on the width, row z gets a south-facing stair at y
            // = z - entranceDrop with air above it up to the floor; with a drop of 3, rows 0, 1
            // and 2 get stairs at -3, -2 and -1, climbing from the front ground to the floor.
            for (int z = 0; z < entranceDrop; z++) for (int x = width / 2 - 5; x <= width / 2 + 5; x++) {
                int y = z - entranceDrop;
                for (int air = y + 1; air <= 0; air++)
                    compoundBlock(level, Blocks.AIR.defaultBlockState(), x, air, z, chunkBounds);
                compoundBlock(level, (demonic ? Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS : Blocks.STONE_BRICK_STAIRS)
                        .defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH), x, y, z, chunkBounds);
            }
            // Synchronized so that checking and setting each mask bit happens as one step when
            // several chunks of this piece are processed at once.
            synchronized (this) {
                for (int i = 0; i < residents.size(); i++) {
                    BlockPos local = residents.get(i), p = getWorldPos(local.getX(), local.getY() + 24, local.getZ());
                    if ((spawnedCultivators & 1 << i) != 0 || !chunkBounds.isInside(p)) continue;
                    SectCultivator cultivator = ModEntities.SECT_CULTIVATOR.get().create(level.getLevel());
                    // A null entity is skipped and its bit stays clear.
                    if (cultivator == null) continue;
                    cultivator.setPos(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D);
                    cultivator.setYRot(180.0F);
                    cultivator.configure(demonic, i == 0);
                    // Each layout has its own court position in layout coordinates, raised by 24
                    // like every block; resident 3 takes it as its training centre, and every
                    // other resident takes it as its court.
                    BlockPos c = demonic ? (campus ? new BlockPos(59, 3, 49) : new BlockPos(48, 1, 42))
                            : (campus ? new BlockPos(64, 2, 43) : new BlockPos(56, 1, 62));
                    BlockPos worldCourt = getWorldPos(c.getX(), c.getY() + 24, c.getZ());
                    if (i == 3) cultivator.setTrainingCenter(worldCourt);
                    else cultivator.assignCourt(worldCourt);
                    cultivator.assignResidentRole(i);
                    if (level.addFreshEntity(cultivator)) spawnedCultivators |= 1 << i;
                }
            }
        }
    }
}
