// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): levels, player list, task queue and tick counter.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements java.util.concurrent.Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<java.util.UUID, Integer> permissions = new java.util.HashMap<>();
    private RegistryAccess.Frozen registryAccess;
    private Commands commands;
    private RecipeManager recipeManager;
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean pvp = true;
    private int spawnProtectionRadius;
    private boolean running = true;

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess.freeze();
        this.playerList = new PlayerList(this);
        this.commands = new Commands();
        this.recipeManager = new RecipeManager();
    }

    // ---- levels ----

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    // ---- services ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public void setRegistryAccess(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess.freeze();
    }

    public Commands getCommands() {
        return commands;
    }

    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    // ---- rules ----

    public boolean isPvpAllowed() {
        return pvp;
    }

    public void setPvpAllowed(boolean pvp) {
        this.pvp = pvp;
    }

    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        return false;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Levels come only from setProfilePermissions, defaulting to 0; Minecraft derives them
        // from the operator list instead.
        return permissions.getOrDefault(profile.getId(), 0);
    }

    public void setProfilePermissions(GameProfile profile, int level) {
        permissions.put(profile.getId(), level);
    }

    // ---- ticking and tasks ----

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: posts ServerTickEvent.Pre, runs queued tasks, ticks every level (with LevelTickEvents), posts Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        // Queued tasks run inside the tick in this stub; Minecraft drains its task queue in the
        // run loop between ticks while waiting for the next one.
        runAllTasks();
        for (ServerLevel level : java.util.List.copyOf(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            // Tasks are always queued, even on the server thread; Minecraft's event loop can run
            // such a task at once there instead.
            tasks.add(task);
        }
    }

    /** Queues the task for the next tick, as execute does here. */
    public void tell(TickTask task) {
        execute(task);
    }

    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public void setServerThread(Thread thread) {
        this.serverThread = thread;
    }
}
