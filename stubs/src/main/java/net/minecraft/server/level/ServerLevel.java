// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): server side of a Level with players, chunk source and saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel, ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureTemplateManager structureTemplateManager;
    private StructureManager structureManager;
    private final long seed;
    @Nullable private EndDragonFight dragonFight;
    public boolean noSave;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, int minBuildHeight, int height) {
        super(dimension, false, server.registryAccess(), minBuildHeight, height);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, null, RandomState.create(seed), null);
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        this.structureTemplateManager = new StructureTemplateManager();
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        this(server, dimension, seed, -64, 384);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** The server's recipes (loaded once for all levels). */
    @Override
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    /** A new chunk is filled with the generator's base terrain (if the level has a generator). */
    @Override
    protected net.minecraft.world.level.chunk.LevelChunk createChunk(int x, int z) {
        net.minecraft.world.level.chunk.LevelChunk chunk = super.createChunk(x, z);
        if (chunkSource != null && chunkSource.getGenerator() != null) chunkSource.getGenerator().fillFromNoise(chunk, chunkSource.randomState());
        return chunk;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public void setStructureManager(StructureManager structureManager) {
        this.structureManager = structureManager;
    }

    @Nullable
    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    public void setDragonFight(@Nullable EndDragonFight fight) {
        this.dragonFight = fight;
    }

    // ---- players ----

    @Override
    public List<ServerPlayer> players() {
        // Rebuilt on each call by scanning every entity, so changing the returned list leaves the
        // level untouched, unlike Minecraft's live player list.
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                list.add(player);
            }
        }
        return list;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        return getPlayers(predicate, Integer.MAX_VALUE);
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate, int max) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (predicate.test(player)) {
                list.add(player);
                if (list.size() >= max) {
                    break;
                }
            }
        }
        return list;
    }

    @Nullable
    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> list = getPlayers(LivingEntityAlive.INSTANCE);
        return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        removeEntityForTransfer(player);
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        // True for any loaded chunk, where Minecraft also requires the chunk to be at
        // entity-ticking level.
        return hasChunkAt(pos);
    }

    // ---- particles: recorded nowhere, only the count is reported ----

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist,
            double yDist, double zDist, double speed) {
        // Nothing is sent and the requested count comes back, where Minecraft sends the packet to
        // each player in range and returns how many got it.
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x,
            double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Checks only that the player is in this level, where Minecraft also requires the player
        // to be in range (farther with longDistance) and then sends the packet.
        return player.level() == this;
    }

    @Override
    protected void onChunkLoaded(net.minecraft.world.level.chunk.LevelChunk chunk) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(chunk, this, true));
    }

    // ---- ticking ----

    /** One level tick: advances time, then ticks entities and block entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored, and day time advances whatever the daylight-cycle game rule
        // says. Weather, scheduled block and fluid ticks and chunk ticking are skipped, unlike
        // Minecraft's level tick.
        gameTime++;
        dayTime++;
        tickEntities();
        tickBlockEntities();
        updateTracking();
    }

    /** The chunk map's entity tracking: a player within the type's tracking range sees the entity (startSeenByPlayer, stopSeenByPlayer). */
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.HashMap<>();

    private void updateTracking() {
        List<ServerPlayer> players = players();
        java.util.Set<Entity> live = new java.util.HashSet<>();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            live.add(entity);
            java.util.Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new java.util.LinkedHashSet<>());
            // The range comes from the entity type alone and is checked in 3D, where Minecraft
            // caps it by the view distance, measures only horizontally and requires the player to
            // be tracking the entity's chunk.
            double range = entity.getType().clientTrackingRange() * 16.0;
            for (ServerPlayer player : players) {
                boolean near = player != entity && player.distanceToSqr(entity) <= range * range;
                if (near && seen.add(player)) entity.startSeenByPlayer(player);
                else if (!near && seen.remove(player)) entity.stopSeenByPlayer(player);
            }
            for (ServerPlayer gone : List.copyOf(seen)) if (!players.contains(gone)) { seen.remove(gone); entity.stopSeenByPlayer(gone); }
        }
        seenBy.entrySet().removeIf(entry -> {
            if (live.contains(entry.getKey())) return false;
            entry.getValue().forEach(entry.getKey()::stopSeenByPlayer);
            return true;
        });
    }

    public RandomSource getRandom() {
        return random;
    }

    private enum LivingEntityAlive implements Predicate<ServerPlayer> {
        INSTANCE;

        @Override
        public boolean test(ServerPlayer player) {
            return player.isAlive();
        }
    }
}
