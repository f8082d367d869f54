/*
 * Generates a round memory court, only in the dimension tied to its memory value (0 to 3).
 * findGenerationPoint samples the terrain height at the centre of a 29 by 29 area starting at the
 * chunk's corner and rejects sites below sea level or too near the build limit. It emits one
 * Piece, which saves and loads that value. Piece.postProcess lays a stone disc with a trim ring
 * and cross, clears the air above it, raises four lit pillars and puts that memory's stele in the
 * middle.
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
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class MemoryCourtStructure extends Structure {
    /**
     * The structure JSON must supply a memory field from 0 to 3, which becomes kind.
     */
    public static final MapCodec<MemoryCourtStructure> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(settingsCodec(i), Codec.intRange(0, 3).fieldOf("memory")
                    .forGetter(s -> s.kind)).apply(i, MemoryCourtStructure::new));
    public final int kind;
    public MemoryCourtStructure(StructureSettings settings, int kind) { super(settings); this.kind = kind; }

    public static ResourceKey<Level> dimension(int kind) {
        return switch (kind) {
        case 0 -> ModDimensions.SHATTERED_MERIDIAN;
        case 1 -> ModDimensions.CINDER_HEAVEN;
        case 2 -> ModDimensions.AZURE_EXPANSE;
        default -> ModDimensions.BLACKSTONE_REACHES;
        };
    }
    @Override public StructureType<?> type() { return SectStructures.MEMORY_COURT.get(); }

    /**
     * When the height accessor is a WorldGenLevel of another dimension, no court is placed; other
     * accessors skip this check and rely on the one in postProcess.
     */
    @Override protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        if (context.heightAccessor() instanceof WorldGenLevel level &&
                !level.getLevel().dimension().equals(dimension(kind))) return Optional.empty();
        int x = context.chunkPos().getMinBlockX(), z = context.chunkPos().getMinBlockZ();
        // x + 14, z + 14 is the disc centre, the same point used as the stub position.
        int y = context.chunkGenerator().getFirstOccupiedHeight(x + 14, z + 14,
                Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
        // The piece reaches y + 8, so y + 9 at or above the build limit would cut it off.
        if (y < context.chunkGenerator().getSeaLevel() || y + 9 >= context.heightAccessor().getMaxBuildHeight())
            return Optional.empty();
        return Optional.of(new GenerationStub(new BlockPos(x + 14, y, z + 14),
                builder -> builder.addPiece(new Piece(x, y, z, kind))));
    }

    public static final class Piece extends StructurePiece {
        final int kind;
        public Piece(int x, int y, int z, int kind) {
            // The box runs from y - 1, so local y 0 (the floor) lies one block below the sampled
            // surface; with SOUTH orientation local x and z add directly to the box corner.
            super(SectStructures.MEMORY_PIECE.get(), 0, new BoundingBox(x, y - 1, z, x + 28, y + 8, z + 28));
            this.kind = kind; setOrientation(Direction.SOUTH);
        }
        public Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(SectStructures.MEMORY_PIECE.get(), tag);
            // Clamping keeps a bad saved value inside the range that dimension and the switches
            // expect.
            this.kind = Math.clamp(tag.getInt("Memory"), 0, 3);
        }
        @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("Memory", kind);
        }
        @Override public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                RandomSource random, BoundingBox bounds, ChunkPos chunk, BlockPos origin) {
            // Repeats the dimension check at placement time, so a court started in the wrong level
            // stays empty.
            if (!level.getLevel().dimension().equals(MemoryCourtStructure.dimension(kind))) return;
            Block floor = switch (kind) {
            case 0 -> Blocks.MOSSY_STONE_BRICKS; case 1 -> Blocks.POLISHED_BLACKSTONE_BRICKS;
            case 2 -> Blocks.PRISMARINE_BRICKS;  default -> Blocks.DEEPSLATE_TILES;
            };
            Block trim = switch (kind) {
            case 0 -> Blocks.CHISELED_STONE_BRICKS; case 1 -> Blocks.GILDED_BLACKSTONE;
            case 2 -> Blocks.DARK_PRISMARINE; default -> Blocks.CHISELED_DEEPSLATE;
            };
            // Draws only cells within 13.5 of the centre (14, 14); placeBlock skips anything
            // outside the bounds passed for the current chunk, so each chunk fills just its own
            // share.
            for (int x = 1; x < 28; x++) for (int z = 1; z < 28; z++) {
                double r = Math.hypot(x - 14, z - 14);
                if (r > 13.5) continue;
                placeBlock(level, floor.defaultBlockState(), x, 0, z, bounds);
                // Trim marks a ring 11.15 to 12.45 from the centre, plus the two centre lines; for
                // example (22, 22) is 11.31 out and gets trim.
                placeBlock(level, (Math.abs(r - 11.8) < .65 || x == 14 || z == 14 ? trim : floor).defaultBlockState(), x, 1, z, bounds);
                for (int y = 2; y <= 8; y++) placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, bounds);
            }
            for (int i = 0; i < 4; i++) {
                // Gives pillars at (1, 9), (1, 19), (27, 9) and (27, 19), with heights 3, 4, 5 and
                // 3; (1, 9) is about 13.9 from the centre, just outside the disc.
                int x = i < 2 ? 1 : 27, z = i % 2 == 0 ? 9 : 19, height = 3 + i % 3;
                for (int y = 1; y <= height; y++) placeBlock(level, trim.defaultBlockState(), x, y, z, bounds);
                placeBlock(level, (kind == 1 ? Blocks.SHROOMLIGHT : kind == 2 ? Blocks.SEA_LANTERN :
                        Blocks.OCHRE_FROGLIGHT).defaultBlockState(), x, height + 1, z, bounds);
            }
            // The stele stands on the trim cross at the centre, one block above the floor.
            placeBlock(level, AscensionContent.MEMORY_STELES.get(kind).get().defaultBlockState(), 14, 1, 14, bounds);
        }
    }
}
