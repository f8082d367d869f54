// Stand-in for Minecraft's ChunkAccess (net.minecraft.world.level.chunk): a 16-wide column of blocks, biomes, heightmaps and structure data.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final int minBuildHeight;
    protected final int height;
    /** One 16x16x16 array per section; a null section is all air. Index = x + z * 16 + y * 256. */
    private final BlockState[][] sections;
    private final Holder<Biome>[] biomes;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new ConcurrentHashMap<>();
    private final Map<Structure, LongSet> structureReferences = new ConcurrentHashMap<>();
    private volatile ChunkStatus status = ChunkStatus.EMPTY;
    private volatile boolean unsaved;

    @SuppressWarnings("unchecked")
    protected ChunkAccess(ChunkPos chunkPos, int minBuildHeight, int height) {
        this.chunkPos = chunkPos;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.sections = new BlockState[Math.max(1, (height + 15) >> 4)][];
        this.biomes = new Holder[16 * Math.max(1, height >> 2)];
    }

    public ChunkPos getPos() { return chunkPos; }
    public int getMinBuildHeight() { return minBuildHeight; }
    public int getHeight() { return height; }
    public int getMaxBuildHeight() { return minBuildHeight + height; }
    public boolean isOutsideBuildHeight(int y) { return y < minBuildHeight || y >= minBuildHeight + height; }
    public int getSectionsCount() { return sections.length; }

    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        // Every chunk type here gives plain air for a y outside the build range, whereas
        // Minecraft's ProtoChunk gives void air.
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        BlockState[] section = sections[(y - minBuildHeight) >> 4];
        if (section == null) return Blocks.AIR.defaultBlockState();
        BlockState state = section[index(pos.getX(), y - minBuildHeight, pos.getZ())];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Stores the state and keeps heightmaps current; returns the previous state, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // isMoving is ignored; unlike Minecraft's LevelChunk, no onPlace or onRemove callbacks run
        // here and no block entity is created or removed with the block.
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        int sectionIndex = (y - minBuildHeight) >> 4;
        BlockState[] section = sections[sectionIndex];
        if (section == null) {
            if (state.isAir()) return null;
            section = sections[sectionIndex] = new BlockState[4096];
        }
        int i = index(pos.getX(), y - minBuildHeight, pos.getZ());
        BlockState previous = section[i] == null ? Blocks.AIR.defaultBlockState() : section[i];
        if (previous == state) return null;
        section[i] = state;
        for (Heightmap heightmap : heightmaps.values()) heightmap.update(pos.getX() & 15, y, pos.getZ() & 15, state);
        unsaved = true;
        return previous;
    }

    /** Copies every block section of a chunk with the same position and height range (heightmaps are rebuilt lazily). */
    protected void copyBlocksFrom(ChunkAccess other) {
        if (other.minBuildHeight != minBuildHeight || other.sections.length != sections.length)
            throw new IllegalArgumentException("Chunk height ranges differ");
        for (int i = 0; i < sections.length; i++) sections[i] = other.sections[i] == null ? null : other.sections[i].clone();
        heightmaps.clear();
        unsaved = true;
    }

    private static int index(int x, int localY, int z) {
        return (x & 15) + (z & 15) * 16 + (localY & 15) * 256;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> {
            // In Minecraft this method creates the heightmap empty and leaves priming to the
            // caller; this stub fills it from the chunk's blocks right away.
            Heightmap heightmap = new Heightmap(this, t);
            heightmap.recompute();
            return heightmap;
        });
    }

    /** Highest y in the column whose block matches the heightmap type (min build height - 1 when none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getOrCreateHeightmapUnprimed(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int localY = Math.clamp(quartY - (minBuildHeight >> 2), 0, biomes.length / 16 - 1);
        return biomes[(quartX & 3) + (quartZ & 3) * 4 + localY * 16];
    }

    public void setNoiseBiome(int quartX, int quartY, int quartZ, Holder<Biome> biome) {
        int localY = Math.clamp(quartY - (minBuildHeight >> 2), 0, biomes.length / 16 - 1);
        biomes[(quartX & 3) + (quartZ & 3) * 4 + localY * 16] = biome;
    }

    public void fillBiomesFromNoise(BiomeSource source, Climate.Sampler sampler) {
        int baseX = chunkPos.getMinBlockX() >> 2, baseZ = chunkPos.getMinBlockZ() >> 2, baseY = minBuildHeight >> 2;
        for (int y = 0; y < biomes.length / 16; y++) for (int z = 0; z < 4; z++) for (int x = 0; x < 4; x++)
            biomes[x + z * 4 + y * 16] = source.getNoiseBiome(baseX + x, baseY + y, baseZ + z, sampler);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        unsaved = true;
    }

    public void removeBlockEntity(BlockPos pos) {
        // This only drops the map entry and leaves the unsaved flag as it is; Minecraft's
        // LevelChunk also calls setRemoved on the removed block entity.
        blockEntities.remove(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(structureStarts);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
        unsaved = true;
    }

    public LongSet getReferencesForStructure(Structure structure) {
        return structureReferences.getOrDefault(structure, new LongOpenHashSet());
    }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        LongSet set = structureReferences.computeIfAbsent(structure, s -> new LongOpenHashSet());
        synchronized (set) {
            set.add(startChunk);
        }
        unsaved = true;
    }

    public Map<Structure, LongSet> getAllReferences() {
        return Collections.unmodifiableMap(structureReferences);
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        structureReferences.clear();
        structureReferences.putAll(references);
        unsaved = true;
    }

    public ChunkStatus getPersistedStatus() { return status; }
    public void setPersistedStatus(ChunkStatus status) { this.status = status; }
    public boolean isUnsaved() { return unsaved; }
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
