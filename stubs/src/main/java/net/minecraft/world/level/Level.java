// Stand-in for Minecraft's Level (net.minecraft.world.level): chunks of blocks (LevelChunk map), an entity list, block entities, time and flags.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int TICKS_PER_DAY = 24000;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final int minBuildHeight;
    private final int height;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int seaLevel = 63;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;
    protected RecipeManager recipeManager;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this(dimension, isClientSide, registryAccess, -64, 384);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, RegistryAccess.EMPTY);
    }

    // ---- identity, time, settings ----

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public RandomSource getRandom() { return random; }
    @Override public MinecraftServer getServer() { return null; }
    public DamageSources damageSources() { return damageSources; }
    @Override public WorldBorder getWorldBorder() { return worldBorder; }
    @Override public int getMinBuildHeight() { return minBuildHeight; }
    @Override public int getHeight() { return height; }
    @Override public int getSeaLevel() { return seaLevel; }
    public void setSeaLevel(int seaLevel) { this.seaLevel = seaLevel; }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
    @Override public long dayTime() { return dayTime; }
    /** Day while the time of day is before dusk (13000) or after dawn (23000). */
    public boolean isDay() { long t = Math.floorMod(dayTime, TICKS_PER_DAY); return t < 13000 || t >= 23000; }
    public boolean isNight() { return !isDay(); }
    /**
     * Darkening is only 0 or 11 here, taken from the fixed day window above whatever the
     * dimension. Minecraft derives it from the sun angle, rain and thunder, and its isDay reads
     * that value and is false in fixed-time dimensions.
     */
    @Override public int getSkyDarken() { return isNight() ? 11 : 0; }

    public boolean isRaining() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    /**
     * Minecraft also requires the position to be at or above the motion-blocking heightmap and the
     * biome to rain there; neither is checked here.
     */
    public boolean isRainingAt(BlockPos pos) { return raining && canSeeSky(pos); }

    @Override public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public RecipeManager getRecipeManager() { return recipeManager; }
    public void setRecipeManager(RecipeManager recipeManager) { this.recipeManager = recipeManager; }

    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public float getSharedSpawnAngle() { return sharedSpawnAngle; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { this.sharedSpawnPos = pos.immutable(); this.sharedSpawnAngle = angle; }

    // ---- chunks ----

    /** Every chunk can be produced on demand, so every chunk counts as available. */
    @Override public boolean hasChunk(int x, int z) { return true; }

    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }

    /**
     * Uses the world border here. Minecraft's isInWorldBounds tests a fixed horizontal limit of
     * thirty million blocks instead.
     */
    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos) && worldBorder.isWithinBounds(pos); }

    /** Returns the chunk, creating it (through createChunk) on first access. */
    @Override
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = createChunk(x, z);
            chunk.setLoaded(true);
            chunks.put(key, chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    /** Runs once a new chunk is in the level (a server level posts NeoForge's ChunkEvent.Load here). */
    protected void onChunkLoaded(LevelChunk chunk) {}

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        // The status is ignored, so any stored chunk is returned. Minecraft returns a chunk only
        // once it has reached that status.
        return require || chunks.containsKey(ChunkPos.asLong(x, z)) ? getChunk(x, z) : null;
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The chunk if it already exists, else null (never creates). */
    public LevelChunk getChunkNow(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }

    /** Hook for subclasses (e.g. a server level that generates terrain); the default is an empty chunk. */
    protected LevelChunk createChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }

    /** Replaces (or adds) a chunk, e.g. one promoted from generation. */
    public void putChunk(LevelChunk chunk) {
        chunk.setLoaded(true);
        chunks.put(chunk.getPos().toLong(), chunk);
    }

    public Collection<LevelChunk> getLoadedChunks() { return chunks.values(); }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Always reads the chunk, creating it if needed. Minecraft returns the minimum build
        // height for an unloaded chunk, and sea level plus one beyond its horizontal world limit.
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Fluids.EMPTY.defaultFluidState();
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /** Stores the state; runs onRemove/onPlace, keeps the block entity in step, then notifies neighbours if asked. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        LevelChunk chunk = getChunkAt(key);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockState old = chunk.setBlockState(key, state, moved);
        if (old == null) return false;
        if (!isClientSide) old.onRemove(this, key, state, moved);
        if (state.hasBlockEntity()) {
            BlockEntity existing = chunk.getBlockEntity(key);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(key, state);
                if (created != null) setBlockEntity(created);
                else if (existing != null) removeBlockEntity(key);
            } else {
                existing.setBlockState(state);
            }
        } else if (chunk.getBlockEntity(key) != null) {
            removeBlockEntity(key);
        }
        if (!isClientSide) state.onPlace(this, key, old, moved);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(key, old, state, flags);
        // Runs on the client too, only while recursionLeft is above zero, and never updates
        // neighbour shapes. Minecraft notifies only on the server, without that limit, and runs
        // updateNeighbourShapes unless UPDATE_KNOWN_SHAPE is set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && recursionLeft > 0) updateNeighborsAt(key, old.getBlock());
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        BlockState air = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, air, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Replaces the block with its fluid (or air). Drops are not produced by the stand-in. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        // A missing block entity is not created here, whereas Minecraft's lookup makes one when
        // the block state calls for it.
        BlockEntity blockEntity = getChunkAt(pos).getBlockEntity(pos.immutable());
        return blockEntity != null && blockEntity.isRemoved() ? null : blockEntity;
    }

    /** NeoForge's level capability lookup: what the provider registered for the block entity at pos answers (hoppers and pipes ask this). */
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, C context) {
        // Only the block entity reaches the capability here. NeoForge also passes the level,
        // position and state, so blocks without a block entity can answer.
        return capability.getCapability(getBlockEntity(pos), context);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (isOutsideBuildHeight(pos)) return;
        // Stored even if the block at pos has no block entity; Minecraft's chunk ignores it in
        // that case.
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity previous = chunk.getBlockEntity(pos);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        chunk.setBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity blockEntity = chunk.getBlockEntity(pos.immutable());
        if (blockEntity != null) blockEntity.setRemoved();
        chunk.removeBlockEntity(pos.immutable());
    }

    public void blockEntityChanged(BlockPos pos) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null) blockEntity.setChanged();
    }

    /** Calls neighborChanged on the six neighbours. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (isOutsideBuildHeight(neighbor)) continue;
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, pos, false);
        }
    }

    @Override public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    /** Client sync is not modelled; kept as a hook. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Besides null and removed entities, this rejects only one already in the list.
        // Minecraft's server level also refuses an entity whose UUID is already in use.
        if (entity == null || entity.isRemoved() || entities.contains(entity)) return false;
        if (entity.level() != this) entity.setLevel(this);
        // NeoForge posts EntityJoinLevelEvent as an entity enters a level; cancelling keeps it out.
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Removes the entity from this level's list without marking it removed (used when it changes level). */
    public void removeEntityForTransfer(Entity entity) {
        if (entities.remove(entity)) entity.onRemovedFromLevel();
    }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id && !entity.isRemoved()) return entity;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) if (entity.getUUID().equals(uuid) && !entity.isRemoved()) return entity;
        return null;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!type.isInstance(entity) || entity.isRemoved() || !entity.getBoundingBox().intersects(box)) continue;
            T cast = type.cast(entity);
            if (predicate.test(cast)) found.add(cast);
        }
        return found;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof Player player && !player.isRemoved()) players.add(player);
        return players;
    }

    // ---- ticking helpers (the host drives these) ----

    /** Ticks every live entity once, then drops removed ones from the list. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                entity.tick();
                tickPassengers(entity);
            }
        }
        entities.removeIf(entity -> {
            if (!entity.isRemoved()) return false;
            entity.onRemovedFromLevel();
            return true;
        });
    }

    /** Riders are ticked after their vehicle (rideTick), then placed on it. */
    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
            // Such a passenger is skipped but not dismounted, whereas Minecraft's server level
            // calls stopRiding on it.
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    /** Runs the ticker each block entity's block hands out for this side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : List.copyOf(chunks.values())) all.addAll(chunk.getBlockEntities().values());
        for (BlockEntity blockEntity : all) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            // The ticker is fetched anew on each call, with no check that the type fits the state.
            // Minecraft keeps a bound ticker and skips ticking when the type is not valid for the
            // state.
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    // ---- effects with no simulated output ----

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    @Override
    public void levelEvent(Player except, int type, BlockPos pos, int data) {}

    public void broadcastEntityEvent(Entity entity, byte event) {}

    @Override
    public void close() {}

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
