/*
 * Structure placement that puts one candidate chunk in each 28-chunk cell, so structures line up
 * with the 448-block ImmortalIslands cells (28 × 16 = 448). The codec has no fields, and the type
 * is registered as immortal_island.
 */
package com.altarel.eternalcultivation.immortal;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ImmortalIslandPlacement extends RandomSpreadStructurePlacement {
    public static final MapCodec<ImmortalIslandPlacement> CODEC = MapCodec.unit(ImmortalIslandPlacement::new);
    public static final DeferredRegister<StructurePlacementType<?>> TYPES = DeferredRegister.create(Registries.STRUCTURE_PLACEMENT, "eternal_cultivation");
    public static final Supplier<StructurePlacementType<ImmortalIslandPlacement>> TYPE = TYPES.register("immortal_island", () -> () -> CODEC);
    /**
     * Spacing is the cell size in chunks with separation 1.
     */
    public ImmortalIslandPlacement() { super(ImmortalIslands.CELL_CHUNKS, 1, RandomSpreadType.LINEAR, 30_10_2026); }
    // One structure per island cell, at a fixed chunk offset inside it.
    @Override public ChunkPos getPotentialStructureChunk(long seed, int x, int z) {
        // The seed is ignored. For example, chunk x 30 gives floorDiv 1 and then 28 + 11 = 39,
        // while chunk x -1 gives -28 + 11 = -17, because floorDiv rounds toward the lower cell.
        return new ChunkPos(Math.floorDiv(x, ImmortalIslands.CELL_CHUNKS) * ImmortalIslands.CELL_CHUNKS + 11, Math.floorDiv(z, ImmortalIslands.CELL_CHUNKS) * ImmortalIslands.CELL_CHUNKS + 11);
    }
    @Override public StructurePlacementType<?> type() { return TYPE.get(); }
}
