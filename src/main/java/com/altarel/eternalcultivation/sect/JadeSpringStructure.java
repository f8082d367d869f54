/*
 * Generates the jade spring shrine in the Shattered Meridian dimension. findGenerationPoint
 * samples the surface at block (15,15) of the chunk and anchors a single Piece there, which lays a
 * 31x31 platform with a one-block prismarine rim, the sealed essence basin, four lantern pillars
 * and the seal block. Placement goes through placeBlock clipped to the given bounds, so each chunk
 * fills only its part of the footprint.
 */
package com.altarel.eternalcultivation.sect;

import com.mojang.serialization.MapCodec;
import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class JadeSpringStructure extends Structure {
    public static final MapCodec<JadeSpringStructure> CODEC = simpleCodec(JadeSpringStructure::new);

    public JadeSpringStructure(StructureSettings settings) { super(settings); }

    @Override
    public StructureType<?> type() { return SectStructures.SPRING.get(); }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // The dimension check applies only when the accessor is a WorldGenLevel; postProcess
        // repeats it before placing anything.
        if (context.heightAccessor() instanceof WorldGenLevel world
                && !world.getLevel().dimension().equals(ModDimensions.SHATTERED_MERIDIAN))
            return Optional.empty();
        int x = context.chunkPos().getMinBlockX(), z = context.chunkPos().getMinBlockZ();
        // The sampled column (x + 15, z + 15) becomes the seal's column, and y the surface the
        // floor sits on.
        int y = context.chunkGenerator().getFirstOccupiedHeight(
                x + 15, z + 15, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // Rejects sites below sea level or where y + 13 reaches the build limit, keeping the box
        // top at y + 12 inside the world.
        if (y < context.chunkGenerator().getSeaLevel() || y + 13 >= context.heightAccessor().getMaxBuildHeight())
            return Optional.empty();
        return Optional.of(new GenerationStub(new BlockPos(x + 15, y, z + 15),
                builder -> builder.addPiece(new Piece(x, y, z))));
    }

    public static final class Piece extends StructurePiece {
        public Piece(int x, int y, int z) {
            // Local y 0 is world y - 2, so the floor layer at local y 2 sits at the sampled
            // surface and local y 14 reaches y + 12.
            super(SectStructures.SPRING_PIECE.get(), 0, new BoundingBox(x, y - 2, z, x + 30, y + 12, z + 30));
            // SOUTH maps local x and z straight onto minX + x and minZ + z, which the spring's
            // basin offsets rely on.
            setOrientation(Direction.SOUTH);
        }

        public Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(SectStructures.SPRING_PIECE.get(), tag);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {}

        @Override
        public void postProcess(WorldGenLevel level, StructureManager manager,
                ChunkGenerator generator, RandomSource random, BoundingBox bounds, ChunkPos chunk, BlockPos pivot) {
            if (!level.getLevel().dimension().equals(ModDimensions.SHATTERED_MERIDIAN)) return;
            for (int x = 0; x <= 30; x++) for (int z = 0; z <= 30; z++) {
                placeBlock(level, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), x, 0, z, bounds);
                placeBlock(level, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), x, 1, z, bounds);
                // Chiseled bricks mark cells whose x + z is a multiple of 7, such as (3,4) or
                // (0,14), giving diagonal stripes.
                placeBlock(level, ((x + z) % 7 == 0 ? Blocks.CHISELED_STONE_BRICKS : Blocks.STONE_BRICKS)
                        .defaultBlockState(), x, 2, z, bounds);
                // Clears twelve layers above the floor before the rim, basin, seal and pillars are
                // placed.
                for (int y = 3; y <= 14; y++) placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, bounds);
                if (x == 0 || x == 30 || z == 0 || z == 30)
                    placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), x, 3, z, bounds);
            }
            // The 7x7 square has a quartz rim, leaving a 5x5 interior of sealed essence that the
            // spring converts once unsealed.
            for (int x = 12; x <= 18; x++) for (int z = 17; z <= 23; z++) {
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), x, 1, z, bounds);
                placeBlock(level, (x == 12 || x == 18 || z == 17 || z == 23
                                ? Blocks.CHISELED_QUARTZ_BLOCK : ModBlocks.SEALED_JADE_ESSENCE.get())
                        .defaultBlockState(), x, 2, z, bounds);
            }
            // The seal stands just above the floor at the square's centre, with the basin one
            // level below it and 3 to 7 blocks south.
            placeBlock(level, ModBlocks.JADE_SPRING_SEAL.get().defaultBlockState(), 15, 3, 15, bounds);
            // Pillars stand three blocks in from each corner: quartz from local y 3 to 8, a sea
            // lantern at 9, dark prismarine at 10.
            for (int x : new int[] {3, 27}) for (int z : new int[] {3, 27}) {
                for (int y = 3; y <= 8; y++)
                    placeBlock(level, Blocks.QUARTZ_PILLAR.defaultBlockState(), x, y, z, bounds);
                placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), x, 9, z, bounds);
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), x, 10, z, bounds);
            }
            // Opens a five-block gap in the north rim, centred on x 15.
            for (int x = 13; x <= 17; x++) placeBlock(level, Blocks.AIR.defaultBlockState(), x, 3, 0, bounds);
        }
    }
}
