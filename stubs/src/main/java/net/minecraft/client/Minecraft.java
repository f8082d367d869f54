// Stand-in for Minecraft's Minecraft client singleton (net.minecraft.client): plain client state (player, level, screen, options, font).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final Window window = new Window(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(entityModels);
    private ResourceManager resourceManager = new ClasspathResources();
    private GuiGraphics lastFrame;
    private boolean singleplayer = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        // Creates an instance on first use, unlike Minecraft, which only returns the one set up at
        // startup.
        if (instance == null) new Minecraft();
        return instance;
    }

    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        // A null screen just closes the current one, where Minecraft substitutes a title screen
        // without a level or a death screen for a dying player.
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public boolean isPaused() {
        // Computed on each call, where Minecraft returns a flag it updates once per frame.
        return singleplayer && screen != null && screen.isPauseScreen();
    }

    public void setSingleplayer(boolean singleplayer) { this.singleplayer = singleplayer; }
    /**
     * Reports the settable flag, which starts true, rather than whether an integrated server
     * exists.
     */
    public boolean hasSingleplayerServer() { return singleplayer; }

    /** Client tick: lets the open screen tick. */
    public void tick() {
        // Only the screen ticks, unlike Minecraft's full client tick.
        if (screen != null) screen.tick();
    }

    /** Draws the open screen into a fresh GuiGraphics and keeps it as the last frame. */
    public GuiGraphics renderFrame(int mouseX, int mouseY, float partialTick) {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        if (level != null && player != null) {
            // The in-game HUD is drawn under the screen; NeoForge posts RenderGuiEvent around it.
            DeltaTracker delta = DeltaTracker.of(partialTick);
            var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
            if (!bus.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Pre(graphics, delta)).isCanceled()) {
                bus.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(graphics, delta));
            }
        }
        if (screen != null) screen.render(graphics, mouseX, mouseY, partialTick);
        graphics.flush();
        lastFrame = graphics;
        return graphics;
    }

    public GuiGraphics lastFrame() { return lastFrame; }

    public void resizeDisplay(int width, int height) {
        window.setSize(width, height);
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    /** Reads client assets from the classpath under assets/<namespace>/<path>. */
    private static final class ClasspathResources implements ResourceManager {
        @Override
        public BufferedReader openAsReader(ResourceLocation location) throws IOException {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            InputStream stream = Minecraft.class.getClassLoader().getResourceAsStream(path);
            if (stream == null) throw new java.io.FileNotFoundException(location.toString());
            return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
    }
}
