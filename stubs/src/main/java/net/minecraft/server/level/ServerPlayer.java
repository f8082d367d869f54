// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): a server-side player with game mode, messages and respawn state.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;

public class ServerPlayer extends Player implements net.minecraft.commands.CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    private final PlayerAdvancements advancements;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> actionBarMessages = new ArrayList<>();
    private final Set<net.minecraft.resources.ResourceLocation> knownRecipes = new java.util.HashSet<>();
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    @Nullable private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }

    // ---- game mode ----

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /**
     * Messages are kept in these lists instead of being sent over the connection as in Minecraft.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBarMessages : systemMessages).add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /** Chat messages this player has been sent, oldest first. */
    public List<Component> getSystemMessages() {
        return Collections.unmodifiableList(systemMessages);
    }

    /** Action-bar messages this player has been sent, oldest first. */
    public List<Component> getActionBarMessages() {
        return Collections.unmodifiableList(actionBarMessages);
    }

    /**
     * Plays nothing, where Minecraft sends the sound to this player's client.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Does nothing, where Minecraft broadcasts the player's updated tab-list entry to all players.
     */
    public void refreshTabListName() {
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), server.getProfilePermissions(getGameProfile()),
                getName().getString(), getDisplayName(), server, this);
    }

    // ---- menus ----

    /** What the open-screen packet carries to the client for the current menu: its title and the extra data written for it. */
    @Nullable public Component openMenuTitle;
    @Nullable public RegistryFriendlyByteBuf openMenuData;

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, java.util.function.Consumer<RegistryFriendlyByteBuf> extraData) {
        OptionalInt id = openMenu(provider);
        if (id.isPresent()) {
            RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
            extraData.accept(data);
            openMenuData = data;
        }
        return id;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, data -> data.writeBlockPos(pos));
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        // No open-screen packet is sent; the title and any extra data are only kept in the public
        // fields for inspection.
        openMenuTitle = provider.getDisplayName();
        openMenuData = null;
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    // ---- advancements, recipes ----

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            // Counts every recipe not yet known, special ones too, where Minecraft's recipe book
            // skips special recipes and sends the change to the client.
            if (knownRecipes.add(recipe.id())) {
                added++;
            }
        }
        return added;
    }

    public int resetRecipes(Collection<RecipeHolder<?>> recipes) {
        int removed = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (knownRecipes.remove(recipe.id())) {
                removed++;
            }
        }
        return removed;
    }

    public boolean hasRecipe(RecipeHolder<?> recipe) {
        return knownRecipes.contains(recipe.id());
    }

    // ---- teleport, respawn ----

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.<RelativeMovement>of(), yRot, xRot);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addDuringTeleport(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        return true;
    }

    @Nullable
    @Override
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel target = transition.newLevel();
        ServerLevel from = serverLevel();
        if (target != level() && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent(this, target.dimension())).isCanceled()) {
            return null;
        }
        teleportTo(target, transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        if (from != target) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent
                    .PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        }
        return this;
    }

    /** Copies what survives a respawn from the old player: copy-on-death attachments, respawn point, and everything when not a death. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        copyAttachmentsFrom(old, !keepEverything);
        // On a death the keepInventory game rule is not consulted, where Minecraft keeps inventory
        // and experience under that rule or for a spectator.
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        getPersistentData().merge(old.getPersistentData());
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        setRespawnPosition(old.getRespawnDimension(), old.getRespawnPosition(), old.getRespawnAngle(), old.isRespawnForced(), false);
        knownRecipes.addAll(old.knownRecipes);
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
            boolean sendMessage) {
        // sendMessage is ignored, where Minecraft tells the player when their respawn point
        // changes.
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
            respawnAngle = 0.0F;
            respawnForced = false;
        } else {
            respawnDimension = dimension;
            respawnPosition = pos;
            respawnAngle = angle;
            respawnForced = forced;
        }
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
    }
}
