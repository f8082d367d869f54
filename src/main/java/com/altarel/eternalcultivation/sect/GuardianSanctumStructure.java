/*
 * Generates a circular arena of radius 30 around one guardian's altar. findGenerationPoint anchors
 * a 61x61 piece at the corner of the starting chunk, centred 30 blocks in, at surface height. Its
 * postProcess then lays, chunk by chunk, a layered floor in a palette chosen by the guardian id,
 * an outer wall with a cleared entrance, eight lamp pillars, a central emblem, and the sanctum
 * block whose block entity spawns the guardian. The id (0 Phoenix, 1 Dragon, 2 Xuanwu) is kept in
 * the codec and in the piece's saved data.
 */
package com.altarel.eternalcultivation.sect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.entity.GuardianKind;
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

/** Compact guardian arena; the cleared gap in the outer wall is the entrance. */
public final class GuardianSanctumStructure extends Structure {
    public static final MapCodec<GuardianSanctumStructure> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            settingsCodec(inst), Codec.intRange(0, 2).fieldOf("guardian").forGetter(structure -> structure.kind))
            .apply(inst, GuardianSanctumStructure::new));
    private final int kind;
    public GuardianSanctumStructure(StructureSettings settings, int kind) { super(settings); this.kind = kind; }
    public ResourceKey<Level> dimension() { return ModDimensions.guardian(GuardianKind.byId(kind)); }
    @Override public StructureType<?> type() { return SectStructures.SANCTUM.get(); }

    @Override protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // The dimension can only be checked when the height accessor is a WorldGenLevel; otherwise
        // the point is accepted and postProcess filters again.
        if (context.heightAccessor() instanceof WorldGenLevel world && !world.getLevel().dimension().equals(dimension())) return Optional.empty();
        int x = context.chunkPos().getMinBlockX(), z = context.chunkPos().getMinBlockZ();
        int y = context.chunkGenerator().getFirstOccupiedHeight(x + 30, z + 30, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // Rejects sites below sea level or too close to the build limit for the arena's cleared
        // height.
        if (y < context.chunkGenerator().getSeaLevel() || y + 24 >= context.heightAccessor().getMaxBuildHeight()) return Optional.empty();
        return Optional.of(new GenerationStub(new BlockPos(x + 30, y, z + 30), builder -> builder.addPiece(new Piece(x, y, z, kind))));
    }

    public static final class Piece extends StructurePiece {
        private final int kind;
        public Piece(int x, int y, int z, int kind) {
            // With SOUTH orientation, local x and z add straight onto the box's minimum corner and
            // local y 0 is the surface minus 2, so local layer 2 sits at the surface height found
            // above.
            super(SectStructures.SANCTUM_PIECE.get(), 0, new BoundingBox(x, y - 2, z, x + 60, y + 22, z + 60));
            this.kind = kind; setOrientation(Direction.SOUTH);
        }
        public Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            // Saved ids are clamped, so any stored value still yields one of the three palettes.
            super(SectStructures.SANCTUM_PIECE.get(), tag); kind = Math.clamp(tag.getInt("GuardianKind"), 0, 2);
        }
        @Override protected void addAdditionalSaveData(StructurePieceSerializationContext c, CompoundTag tag) { tag.putInt("GuardianKind", kind); }
        @Override public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                          RandomSource random, BoundingBox bounds, ChunkPos chunk, BlockPos origin) {
            ResourceKey<Level> dimension = level.getLevel().dimension();
            // Building is also allowed in the Shattered Meridian; anywhere else the piece places
            // nothing.
            if (!dimension.equals(ModDimensions.guardian(GuardianKind.byId(kind)))
                    && !dimension.equals(ModDimensions.SHATTERED_MERIDIAN)) return;
            Block floor = kind == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS
                    : kind == 1 ? Blocks.PRISMARINE_BRICKS : Blocks.DEEPSLATE_TILES;
            Block trim = kind == 0 ? Blocks.CHISELED_POLISHED_BLACKSTONE
                    : kind == 1 ? Blocks.DARK_PRISMARINE : Blocks.CHISELED_DEEPSLATE;
            Block accent = kind == 0 ? Blocks.GILDED_BLACKSTONE
                    : kind == 1 ? Blocks.SEA_LANTERN : Blocks.MOSSY_STONE_BRICKS;
            // placeBlock skips positions outside bounds, so each call writes only the part of the
            // disk inside the chunk being processed.
            for (int x = 0; x <= 60; x++) for (int z = 0; z <= 60; z++) {
                double radius = Math.hypot(x - 30, z - 30);
                if (radius > 30.0) continue;
                placeBlock(level, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), x, 0, z, bounds);
                placeBlock(level, floor.defaultBlockState(), x, 1, z, bounds);
                // Layer 2 gets trim on the outer band beyond radius 28 and on a thin ring at
                // radius 20.
                boolean rim = radius > 28.0 || Math.abs(radius - 20.0) < .55;
                placeBlock(level, (rim ? trim : floor).defaultBlockState(), x, 2, z, bounds);
                // Clears 21 layers above the floor first, so the wall and pillars placed
                // afterwards stand in open air.
                for (int y = 3; y <= 23; y++) placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, bounds);
                if (radius > 29.0) placeBlock(level, trim.defaultBlockState(), x, 3, z, bounds);
                // The Dragon arena gets a water moat between radius 24 and 26; the accent cross
                // placed next overwrites it on both axes, leaving four crossings.
                if (kind == 1 && radius > 24.0 && radius < 26.0) {
                    placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), x, 1, z, bounds);
                    placeBlock(level, Blocks.WATER.defaultBlockState(), x, 2, z, bounds);
                }
                if ((x == 30 || z == 30) && radius < 27.0) placeBlock(level, accent.defaultBlockState(), x, 2, z, bounds);
            }
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0;
                // Pillars stand every 45 degrees at radius 28, rounded to blocks: i = 0 gives (58,
                // 30), i = 1 gives (50, 50).
                int x = 30 + (int) Math.round(Math.cos(a) * 28), z = 30 + (int) Math.round(Math.sin(a) * 28);
                for (int y = 3; y <= 8; y++) placeBlock(level, trim.defaultBlockState(), x, y, z, bounds);
                placeBlock(level, (kind == 0 ? Blocks.SHROOMLIGHT : kind == 1 ? Blocks.SEA_LANTERN : Blocks.OCHRE_FROGLIGHT).defaultBlockState(), x, 9, z, bounds);
                for (int d = -1; d <= 1; d++) { placeBlock(level, accent.defaultBlockState(), x + d, 10, z, bounds); placeBlock(level, accent.defaultBlockState(), x, 10, z + d, bounds); }
            }
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
                // Drawn over the centre cross: diagonals plus axes for the Phoenix, a ring of
                // radius about 4 for the Dragon, and stripes where x + z is a multiple of 3 for
                // the Xuanwu (e.g. (-1, -2) is marked, since -3 % 3 == 0).
                boolean mark = kind == 0 ? Math.abs(x) == Math.abs(z) || x == 0 || z == 0
                        : kind == 1 ? Math.abs(Math.hypot(x, z) - 4.0) < .65 : (x + z) % 3 == 0;
                if (mark) placeBlock(level, accent.defaultBlockState(), 30 + x, 2, 30 + z, bounds);
            }
            Block altar = switch (kind) { case 0 -> ModBlocks.PHOENIX_SANCTUM.get(); case 1 -> ModBlocks.DRAGON_SANCTUM.get(); default -> ModBlocks.XUANWU_SANCTUM.get(); };
            // The altar goes one layer above the floor at the centre, placed last so no other step
            // overwrites it.
            placeBlock(level, altar.defaultBlockState(), 30, 3, 30, bounds);
            // Clears seven wall positions on row z = 1, at the north edge, to form the entrance.
            for (int x = 27; x <= 33; x++) placeBlock(level, Blocks.AIR.defaultBlockState(), x, 3, 1, bounds);
        }
    }
}
