// Stand-in for the game's client + integrated server: boots the mod (through Loader), ticks, and takes the player's inputs.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;

public final class Host {
    public static final String PLAYER_NAME = "Dev";
    public static DataPack data;
    /** The mod's resource pack files (assets/), read by the client side: its language files, Patchouli's book contents. */
    public static DataPack assets;
    public static DataRegistries dataRegistries;
    public static final Network NETWORK = new Network();
    public static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> DISCONNECTS = Collections.synchronizedList(new ArrayList<>());
    /** The client's own command dispatcher, rebuilt (RegisterClientCommandsEvent) at each login. */
    private static CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    private static boolean booted;
    private static MinecraftServer server;
    private static ServerPlayer serverPlayer;
    private static GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes()), PLAYER_NAME);
    private static int permissionLevel = 4;
    private static final Map<UUID, CompoundTag> SAVED_PLAYERS = new HashMap<>();
    private static final List<String> CHAT = new ArrayList<>();
    private static String actionBar = "";
    private static AbstractContainerMenu mirroredMenu;
    private static int seenSystem, seenActionBar, seenClientSystem, seenClientActionBar;

    private Host() {}

    // ---------------------------------------------------------------- boot

    /** Loads the mod, starts the integrated server and logs the player in; once per JVM. */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        try {
            PacketDistributor.transport = NETWORK;
            Loader.load();
            data = DataPack.load(Loader.scan.root, "data");
            assets = DataPack.load(Loader.scan.root, "assets");
            HostLanguage.load(assets);
            dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry.reload(Loader.scan.root);
            startServer();
            login();
        } catch (Exception e) {
            throw new IllegalStateException("Host boot failed", e);
        }
    }

    // ---------------------------------------------------------------- server

    private static void startServer() {
        dataRegistries = DataRegistries.load(data);
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        all.addAll(dataRegistries.registries);
        server = new MinecraftServer(new RegistryAccess.ImmutableRegistryAccess(all));
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD, 0L);
        server.addLevel(overworld);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) overworld.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.GRASS_BLOCK.defaultBlockState());
        }
        overworld.setDefaultSpawnPos(new BlockPos(0, 65, 0), 0.0F);
        Map<ResourceLocation, JsonElement> types = data.entries("dimension_type");
        data.entries("dimension").forEach((id, json) -> {
            ServerLevel level = dimension(id, json, types);
            HostTerrain.attach(level, json);
            server.addLevel(level);
        });
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        dataRegistries.bindTags(data, server.registryAccess());
        HostAdvancements.load(data, server);
        HostRecipes.load(data, server, dataRegistries.skipped);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** A level for a shipped dimension file; its height comes from its dimension_type file when that is shipped too. */
    private static ServerLevel dimension(ResourceLocation id, JsonElement json, Map<ResourceLocation, JsonElement> types) {
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        JsonElement type = json.isJsonObject() && json.getAsJsonObject().has("type") ? json.getAsJsonObject().get("type") : null;
        JsonElement typeJson = type != null && type.isJsonPrimitive() ? types.get(ResourceLocation.parse(type.getAsString())) : type;
        if (typeJson instanceof JsonObject t && t.has("min_y") && t.has("height")) {
            return new ServerLevel(server, key, 0L, t.get("min_y").getAsInt(), t.get("height").getAsInt());
        }
        return new ServerLevel(server, key, 0L);
    }

    // ---------------------------------------------------------------- login / logout

    /** Logs the player in: a ServerPlayer (from its saved data if it was here before) and the client's LocalPlayer + ClientLevel. */
    public static void login() {
        boot();
        if (serverPlayer != null) return;
        server.setProfilePermissions(profile, permissionLevel);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        CompoundTag saved = SAVED_PLAYERS.get(profile.getId());
        if (saved != null) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
            if (level != null) player.setLevel(level);
            player.load(saved);
        }
        seenSystem = seenActionBar = 0;
        serverPlayer = player;
        server.getPlayerList().placeNewPlayer(player);
        Minecraft mc = Minecraft.getInstance();
        joinClientLevel(mc);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
        clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    /** Logs the player out: the client leaves, then the server fires PlayerLoggedOutEvent and saves the player (attachments by codec). */
    public static void logout() {
        if (serverPlayer == null) return;
        collectChat();
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        NETWORK.clearClient();
        ServerPlayer player = serverPlayer;
        serverPlayer = null;
        server.getPlayerList().remove(player);
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        SAVED_PLAYERS.put(profile.getId(), tag);
    }

    /** Logs the player out and deletes their saved data (a fresh world for them), so the next login is their first. */
    public static void forgetPlayer() {
        logout();
        SAVED_PLAYERS.remove(profile.getId());
    }

    /** Stops the integrated server: the player logs out, then ServerStoppingEvent and ServerStoppedEvent. */
    public static void stopServer() {
        logout();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** The respawn button of the death screen: the server replaces the player (PlayerEvent.Clone, copy-on-death attachments), the client gets a new LocalPlayer. */
    public static ServerPlayer respawn() {
        collectChat();
        serverPlayer = server.getPlayerList().respawn(player(), false);
        seenSystem = seenActionBar = 0;
        Minecraft.getInstance().setScreen(null);
        joinClientLevel(Minecraft.getInstance());
        return serverPlayer;
    }

    /** Sets the player's permission level (4 = operator, 0 = plain player); applies to the logged-in player at once. */
    public static void setPermissionLevel(int level) {
        permissionLevel = level;
        if (server != null) server.setProfilePermissions(profile, level);
    }

    private static void joinClientLevel(Minecraft mc) {
        ClientLevel level = new HostClientLevel(serverPlayer.serverLevel());
        LocalPlayer player = new LocalPlayer(mc, level, profile);
        player.setId(serverPlayer.getId());
        mc.level = level;
        mc.player = player;
        mirroredMenu = null;
        mc.gameMode.buttonClickSink = (id, button) -> server.execute(() -> {
            if (serverPlayer != null && serverPlayer.containerMenu.containerId == id) serverPlayer.containerMenu.clickMenuButton(serverPlayer, button);
        });
        level.addEntity(player);
        seenClientSystem = seenClientActionBar = 0;
        syncClient();
    }

    // ---------------------------------------------------------------- ticking

    /** Runs n game ticks: the server tick (tasks, levels, entities, players), then the client tick and one rendered frame. */
    public static void tick(int n) {
        boot();
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            syncClient();
            clientTick();
            renderFrame();
            collectChat();
        }
    }

    private static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        NETWORK.drainClient();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        mc.tick();
        if (mc.level != null) mc.level.tickEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the world stages (when in a world), then HUD and screen into a GuiGraphics kept as the last frame. */
    private static void renderFrame() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.player != null) {
            mc.gameRenderer.getMainCamera().setEntity(mc.player);
            mc.gameRenderer.getMainCamera().setPosition(mc.player.getEyePosition());
            // The camera's rotation (pitch, then yaw turned half round); the frustum is placed at the camera, as the level renderer does.
            Matrix4f view = new Matrix4f().rotateX((float) Math.toRadians(mc.player.getXRot()))
                    .rotateY((float) Math.toRadians(mc.player.getYRot() + 180.0F));
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 512f);
            Vec3 eye = mc.player.getEyePosition();
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                Frustum frustum = new Frustum(view, projection);
                frustum.prepare(eye.x, eye.y, eye.z);
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), view, projection, server.getTickCount(),
                        DeltaTracker.ONE, mc.gameRenderer.getMainCamera(), frustum));
            }
        }
        mc.renderFrame(0, 0, 1.0F);
    }

    /** What the network would carry to the client each tick: dimension changes, position, health and the inventory. */
    private static void syncClient() {
        Minecraft mc = Minecraft.getInstance();
        if (serverPlayer == null || mc.player == null) return;
        if (mc.level.dimension() != serverPlayer.level().dimension()) joinClientLevel(mc);
        LocalPlayer local = mc.player;
        local.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        local.setHealth(serverPlayer.getHealth());
        local.getInventory().selected = serverPlayer.getInventory().selected;
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            local.getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        }
        syncMenu(mc, local);
    }

    /** Open-screen and close packets: a menu the server opened gets its client copy and registered screen; closing on one side closes the other. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void syncMenu(Minecraft mc, LocalPlayer local) {
        AbstractContainerMenu open = serverPlayer.containerMenu;
        if (open == serverPlayer.inventoryMenu) {
            if (mirroredMenu != null && local.containerMenu != local.inventoryMenu) local.closeContainer();
            mirroredMenu = null;
        } else if (open != mirroredMenu) {
            mirroredMenu = open;
            MenuType type = menuType(open);
            if (type == null) return;
            RegistryFriendlyByteBuf extra = serverPlayer.openMenuData == null ? null
                    : new RegistryFriendlyByteBuf(serverPlayer.openMenuData.copy(), serverPlayer.registryAccess());
            AbstractContainerMenu menu = type.create(open.containerId, local.getInventory(), extra);
            local.containerMenu = menu;
            HostMenus.link(serverPlayer, open, menu);
            Component title = serverPlayer.openMenuTitle == null ? Component.empty() : serverPlayer.openMenuTitle;
            Screen screen = MenuScreens.create(type, menu, local.getInventory(), title);
            if (screen != null) mc.setScreen(screen);
        } else if (local.containerMenu == local.inventoryMenu) {
            serverPlayer.closeContainer();
            mirroredMenu = null;
        }
        HostMenus.broadcast(serverPlayer);
    }

    private static MenuType<?> menuType(AbstractContainerMenu menu) {
        try {
            return menu.getType();
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /** Chat and action-bar messages the server sent to the player (and the client showed itself) since the last look. */
    private static void collectChat() {
        if (serverPlayer != null) {
            List<Component> system = serverPlayer.getSystemMessages();
            for (; seenSystem < system.size(); seenSystem++) CHAT.add(system.get(seenSystem).getString());
            List<Component> bar = serverPlayer.getActionBarMessages();
            if (seenActionBar < bar.size()) actionBar = bar.get((seenActionBar = bar.size()) - 1).getString();
        }
        if (Minecraft.getInstance().player instanceof LocalPlayer local) {
            List<Component> system = local.getSystemMessages();
            for (; seenClientSystem < system.size(); seenClientSystem++) CHAT.add(system.get(seenClientSystem).getString());
            List<Component> bar = local.getActionBarMessages();
            if (seenClientActionBar < bar.size()) actionBar = bar.get((seenClientActionBar = bar.size()) - 1).getString();
        }
    }

    /** Runs a piece of game code, keeping (and printing) what it throws instead of stopping the host. */
    public static void guard(String what, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException | Error e) {
            ERRORS.add(e);
            System.err.println("[host] " + what + " failed: " + e);
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- player input

    /** Sends a chat line: "/..." runs as a command (client commands first, then the server's dispatcher); feedback goes to chat. */
    public static void chat(String message) {
        boot();
        if (message.startsWith("/")) {
            String line = message.substring(1);
            String root = line.split(" ", 2)[0];
            if (clientCommands.getRoot().getChild(root) != null) runClientCommand(line);
            else server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), line);
        } else {
            server.getPlayerList().broadcastSystemMessage(Component.literal("<" + PLAYER_NAME + "> " + message), false);
        }
        collectChat();
    }

    private static void runClientCommand(String line) {
        LocalPlayer local = Minecraft.getInstance().player;
        CommandSourceStack source = new CommandSourceStack(local::sendSystemMessage, local.position(), null, 0,
                PLAYER_NAME, local.getDisplayName(), null, local);
        try {
            clientCommands.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    public static List<String> chatLines() {
        collectChat();
        return List.copyOf(CHAT);
    }

    public static String actionBar() {
        collectChat();
        return actionBar;
    }

    /**
     * Presses a key mapping (by its name, e.g. "key.eternal_cultivation.open_menu", or its key, e.g. "F8"): an open screen gets
     * the key press, otherwise the mapping is held and clicked; then one tick runs and the key is let go.
     */
    public static void pressKey(String key) {
        boot();
        KeyMapping mapping = keyMapping(key);
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            mc.screen.keyPressed(mapping.getKey().getValue(), 0, 0);
            mc.screen.keyReleased(mapping.getKey().getValue(), 0, 0);
        } else {
            mapping.press();
        }
        tick(1);
        mapping.setDown(false);
    }

    public static KeyMapping keyMapping(String key) {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) if (m.getName().equals(key)) return m;
        for (KeyMapping m : KeyMapping.all()) if (m.getName().equals(key)) return m;
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) {
            if (m.getKey().getDisplayName().getString().equalsIgnoreCase(key) || m.getKey().getName().equals(key)) return m;
        }
        throw new IllegalArgumentException("No key mapping " + key);
    }

    /** Uses the held item as the game does (client, then server; not while the item cools down); with a use duration, keeps using for that many ticks and finishes. */
    public static InteractionResult useItem(InteractionHand hand) {
        boot();
        useItemSide(Minecraft.getInstance().player, hand);
        InteractionResult result = useItemSide(player(), hand);
        if (serverPlayer.isUsingItem()) {
            ItemStack using = serverPlayer.getUseItem();
            int duration = using.getUseDuration(serverPlayer);
            for (int left = duration; left > 0 && serverPlayer.isUsingItem(); left--) {
                using.getItem().onUseTick(serverPlayer.level(), serverPlayer, using, left);
                tick(1);
            }
            if (serverPlayer.isUsingItem()) {
                serverPlayer.setItemInHand(hand, using.finishUsingItem(serverPlayer.level(), serverPlayer));
                serverPlayer.stopUsingItem();
            }
            LocalPlayer local = Minecraft.getInstance().player;
            if (local != null && local.isUsingItem()) local.stopUsingItem();
        }
        tick(1);
        return result;
    }

    private static InteractionResult useItemSide(Player player, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(player.getItemInHand(hand).getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.use(player.level(), player, hand);
        player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /** Right-clicks a block's top face with the main hand, then the off hand if nothing happened (client, then server). */
    public static InteractionResult useItemOn(BlockPos pos) {
        boot();
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            useOnSide(Minecraft.getInstance().player, hand, pos);
            result = useOnSide(player(), hand, pos);
            if (result.consumesAction()) break;
        }
        tick(1);
        return result;
    }

    /** Right-clicks a block with the main hand (the block's own use first, as the game routes it). */
    public static InteractionResult useBlock(BlockPos pos) {
        boot();
        useOnSide(Minecraft.getInstance().player, InteractionHand.MAIN_HAND, pos);
        InteractionResult result = useOnSide(player(), InteractionHand.MAIN_HAND, pos);
        tick(1);
        return result;
    }

    private static InteractionResult useOnSide(Player player, InteractionHand hand, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, Direction.UP));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        boolean skipBlock = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (hand == InteractionHand.MAIN_HAND && !skipBlock) {
            InteractionResult used = player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
            if (used.consumesAction()) return used;
        }
        return stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()) ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** Right-clicks an entity (server side): the interact events, the entity's own interaction, then the held item's. */
    public static InteractionResult interact(Entity target) {
        boot();
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            result = interactSide(player(), target, hand);
            if (result.consumesAction()) break;
        }
        tick(1);
        return result;
    }

    private static InteractionResult interactSide(Player player, Entity target, InteractionHand hand) {
        Vec3 local = player.getEyePosition().subtract(target.position());
        var specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target, local));
        if (specific.isCanceled()) return specific.getCancellationResult();
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResult own = target.interact(player, hand);
        if (own.consumesAction()) return own;
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) return stack.getItem().interactLivingEntity(stack, player, living, hand);
        return InteractionResult.PASS;
    }

    /** Left-clicks an entity: AttackEntityEvent, then the player's attack. */
    public static void attack(Entity target) {
        boot();
        if (!NeoForge.EVENT_BUS.post(new AttackEntityEvent(player(), target)).isCanceled()) serverPlayer.attack(target);
        tick(1);
    }

    /** Clicks the current screen's widget with this label (or, failing that, the drawn text), at its centre. */
    public static void clickButton(String label) {
        Screen screen = requireScreen();
        AbstractWidget widget = widget(screen, label);
        double x, y;
        if (widget != null) {
            x = widget.getX() + widget.getWidth() / 2.0;
            y = widget.getY() + widget.getHeight() / 2.0;
        } else {
            GuiGraphics.DrawnText text = drawnText(label);
            x = text.x() + 1;
            y = text.y() + 1;
        }
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        tick(1);
    }

    private static AbstractWidget widget(Screen screen, String label) {
        AbstractWidget partial = null;
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget w) || !w.visible) continue;
            String message = w.getMessage() == null ? "" : w.getMessage().getString();
            if (message.equals(label)) return w;
            if (partial == null && message.contains(label)) partial = w;
        }
        return partial;
    }

    private static GuiGraphics.DrawnText drawnText(String label) {
        GuiGraphics frame = Minecraft.getInstance().lastFrame();
        if (frame != null) for (GuiGraphics.DrawnText t : frame.texts()) if (t.text().contains(label)) return t;
        throw new IllegalArgumentException("No button or text '" + label + "' on " + screen() + "; text: " + screenText());
    }

    /** Types text into the focused EditBox (focusing the screen's only EditBox if none is focused). */
    public static void type(String text) {
        Screen screen = requireScreen();
        if (!(screen.getFocused() instanceof EditBox)) {
            List<EditBox> boxes = new ArrayList<>();
            for (GuiEventListener child : screen.children()) if (child instanceof EditBox box && box.isVisible()) boxes.add(box);
            if (boxes.size() != 1) throw new IllegalStateException("No focused text box on " + screen);
            screen.setFocused(boxes.getFirst());
        }
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
        tick(1);
    }

    /** Closes the open screen the way the Escape key does. */
    public static void closeScreen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return;
        screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
        if (Minecraft.getInstance().screen == screen) Minecraft.getInstance().setScreen(null);
        tick(1);
    }

    private static Screen requireScreen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    /** Puts the stack in the player's inventory (server side; the client sees it after the next tick). */
    public static boolean give(ItemStack stack) {
        boot();
        boolean added = player().getInventory().add(stack);
        syncClient();
        return added;
    }

    /** Puts the stack in a hand, replacing what was there. */
    public static void hold(InteractionHand hand, ItemStack stack) {
        boot();
        player().setItemInHand(hand, stack);
        Minecraft.getInstance().player.setItemInHand(hand, stack.copy());
        syncClient();
    }

    /** Sets a block in the player's level (server side). */
    public static void placeBlock(BlockPos pos, BlockState state) {
        boot();
        level().setBlockAndUpdate(pos, state);
    }

    /** Creates an entity of the type at the position in the player's level. */
    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        boot();
        T entity = type.create(level());
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        level().addFreshEntity(entity);
        return entity;
    }

    // ---------------------------------------------------------------- reading the game

    public static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** Every string drawn in the last rendered frame, one per line. */
    public static String screenText() {
        GuiGraphics frame = Minecraft.getInstance().lastFrame();
        return frame == null ? "" : String.join("\n", frame.strings());
    }

    public static CommandDispatcher<CommandSourceStack> clientCommands() {
        return clientCommands;
    }

    public static ServerPlayer serverPlayer() {
        boot();
        return serverPlayer;
    }

    private static ServerPlayer player() {
        boot();
        if (serverPlayer == null) throw new IllegalStateException("The player is logged out");
        return serverPlayer;
    }

    /** The server player if a client is connected (the payload transport's receiver), else null. */
    static ServerPlayer connectedPlayer() {
        return serverPlayer;
    }

    public static LocalPlayer clientPlayer() {
        boot();
        return Minecraft.getInstance().player;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerLevel level() {
        boot();
        return serverPlayer != null ? serverPlayer.serverLevel() : server.overworld();
    }

    public static ServerLevel level(ResourceKey<Level> dimension) {
        boot();
        return server.getLevel(dimension);
    }

    public static <T> T attachment(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return serverPlayer().getData(type);
    }

    /** Posts an event on the game bus (for host-side actions the API does not cover). */
    public static <E extends Event> E post(E event) {
        return NeoForge.EVENT_BUS.post(event);
    }
}
