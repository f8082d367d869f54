// Stand-in for Minecraft's WorldGenRegion (net.minecraft.server.level): a square of chunks around one being generated, writable near its centre.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final List<ChunkAccess> cache;
    private final ChunkAccess center;
    private final int size;
    private final ChunkPos firstPos;
    private final int writeRadius;
    private final RandomSource random;

    /**
     * {@code chunks} is a square, row by row along x then z, starting at the lowest corner; writes are allowed within
     * {@code writeRadius} chunks of {@code center}.
     */
    public WorldGenRegion(ServerLevel level, List<ChunkAccess> chunks, ChunkAccess center, int writeRadius) {
        int size = (int) Math.floor(Math.sqrt(chunks.size()));
        if (size * size != chunks.size()) throw new IllegalStateException("Cache size is not a square: " + chunks.size());
        this.level = level;
        this.cache = List.copyOf(chunks);
        this.center = center;
        this.size = size;
        this.firstPos = chunks.get(0).getPos();
        this.writeRadius = writeRadius;
        // Seeded from the world seed and the centre chunk, so its values differ from Minecraft's
        // region random, which comes from the level's random state.
        this.random = RandomSource.create(level.getSeed() ^ center.getPos().toLong());
    }

    public WorldGenRegion(ServerLevel level, List<ChunkAccess> chunks, ChunkAccess center) {
        this(level, chunks, center, 1);
    }

    public ChunkPos getCenter() {
        return center.getPos();
    }

    // ---- chunks ----

    @Override
    public boolean hasChunk(int x, int z) {
        int dx = x - firstPos.x, dz = z - firstPos.z;
        return dx >= 0 && dz >= 0 && dx < size && dz < size;
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        if (hasChunk(x, z)) {
            ChunkAccess chunk = cache.get(x - firstPos.x + (z - firstPos.z) * size);
            if (chunk.getPersistedStatus().isOrAfter(status)) return chunk;
        }
        if (!require) return null;
        // Throws IllegalStateException where Minecraft raises a crash report.
        throw new IllegalStateException("Requested chunk unavailable during world generation: " + x + ", " + z
                + " (" + status + ") in region around " + center.getPos());
    }

    @Override
    public ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.EMPTY, true);
    }

    private ChunkAccess chunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, true);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return chunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return chunkAt(pos).getBlockEntity(pos);
    }

    /** Only chunks within the write radius of the centre, inside the build height, may be written. */
    @Override
    public boolean ensureCanWrite(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        ChunkPos c = center.getPos();
        return Math.abs(cx - c.x) <= writeRadius && Math.abs(cz - c.z) <= writeRadius
                && hasChunk(cx, cz) && !isOutsideBuildHeight(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!ensureCanWrite(pos)) return false;
        BlockPos key = pos.immutable();
        ChunkAccess chunk = chunkAt(key);
        chunk.setBlockState(key, state, false);
        // Always builds the block entity at once and never marks the position for post-processing.
        // Minecraft builds it only in full chunks, otherwise stores a block-entity tag, and marks
        // blocks that need post-processing.
        if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
            if (blockEntity != null) chunk.setBlockEntity(blockEntity);
            else chunk.removeBlockEntity(key);
        } else {
            chunk.removeBlockEntity(key);
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        // dropBlock is ignored, so nothing drops, where Minecraft's region drops the block's loot
        // when it is asked to.
        return !state.isAir() && setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        return level.addFreshEntity(entity);
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return List.of();
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return List.of();
    }

    @Override
    public List<? extends Player> players() {
        return List.of();
    }

    // ---- level facts, from the server level ----

    @Override public ServerLevel getLevel() { return level; }
    @Override public long getSeed() { return level.getSeed(); }
    @Override public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Override public boolean isClientSide() { return false; }
    @Override public int getSeaLevel() { return level.getSeaLevel(); }
    @Override public int getHeight() { return level.getHeight(); }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    @Override public WorldBorder getWorldBorder() { return level.getWorldBorder(); }
    @Override public long dayTime() { return level.dayTime(); }
    @Override public MinecraftServer getServer() { return level.getServer(); }
    @Override public Difficulty getDifficulty() { return level.getDifficulty(); }
    @Override public RandomSource getRandom() { return random; }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void levelEvent(Player except, int type, BlockPos pos, int data) {
    }
}
