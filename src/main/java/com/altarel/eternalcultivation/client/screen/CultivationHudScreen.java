/*
 * Screen for moving, rescaling and showing or hiding the Ki, meditation and Formation HUD
 * indicators. Each frame, render() draws all three previews through CultivationHud in preview mode
 * and stores the boxes it returns. Those boxes drive hit testing for mouse drags and arrow-key
 * nudges, which write new positions back through CultivationHud.move. The buttons change the
 * selected element's CultivationHudSettings entry, then call refresh() to update labels and
 * enabled states. Settings are saved both in onClose() and in removed().
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.client.CultivationHud;
import com.altarel.eternalcultivation.effect.CultivationHudSettings;
import com.altarel.eternalcultivation.network.ClientCultivationState;

import java.util.EnumMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** HUD editor for moving, scaling and hiding the Ki, meditation, and Formation indicators. */
public final class CultivationHudScreen extends Screen {
    private final Screen parent;
    /**
     * Filled by render() each frame and empty until the first frame, which is why startDrag and
     * keyPressed handle a missing box.
     */
    private final EnumMap<CultivationHudSettings.Element, CultivationHud.Box> boxes = new EnumMap<>(
            CultivationHudSettings.Element.class);
    private CultivationHudSettings.Element selected = CultivationHudSettings.Element.KI;
    private boolean dragging;
    /**
     * Offset from the box's top-left corner to the cursor when grabbed, so a dragged box keeps its
     * grip point instead of snapping its corner to the cursor.
     */
    private double grabX;
    private double grabY;
    private Button visibility;
    private Button smaller;
    private Button larger;

    public CultivationHudScreen(Screen parent) {
        super(Component.literal("Cultivation HUD"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int gap = 4;
        // Three element buttons up to 92 wide, shrunk to keep a 10-pixel margin per side. On a
        // 200-wide screen each is 60 wide, and the 188-wide row (60*3+8) starts at x 6.
        int width = Math.min(92, (this.width - 20) / 3);
        int start = (this.width - (width * 3 + gap * 2)) / 2;
        for (var element : CultivationHudSettings.Element.values()) {
            addRenderableWidget(Button.builder(Component.literal(element.label), b -> {
                selected = element;
                refresh();
            }).bounds(start + element.ordinal() * (width + gap), 39, width, 18).build());
        }
        // The second row holds five buttons up to 54 wide, keeping a 14-pixel margin per side.
        int compactWidth = Math.min(54, (this.width - 28) / 5);
        int compactStart = (this.width - (compactWidth * 5 + gap * 4)) / 2;
        smaller = addRenderableWidget(Button.builder(Component.literal("Smaller"), b -> resize(-0.1))
                .bounds(compactStart, 61, compactWidth, 18).build());
        larger = addRenderableWidget(Button.builder(Component.literal("Larger"), b -> resize(0.1))
                .bounds(compactStart + compactWidth + gap, 61, compactWidth, 18).build());
        // Created with an empty label; refresh() sets it to Hide or Show from the selected
        // element's visibility.
        visibility = addRenderableWidget(Button.builder(Component.empty(), b -> {
                    var options = CultivationHudSettings.get(selected);
                    options.visible().set(!options.visible().get());
                    refresh();
                })
                .bounds(compactStart + 2 * (compactWidth + gap), 61, compactWidth, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
                    CultivationHudSettings.get(selected).reset(selected);
                    refresh();
                })
                .bounds(compactStart + 3 * (compactWidth + gap), 61, compactWidth, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(compactStart + 4 * (compactWidth + gap), 61, compactWidth, 18).build());
        // Must run after all three fields are assigned, because refresh() writes to visibility,
        // smaller and larger.
        refresh();
    }

    private void refresh() {
        var options = CultivationHudSettings.get(selected);
        visibility.setMessage(Component.literal(options.visible().get() ? "Hide" : "Show"));
        // The buttons disable at the 0.5 and 2.0 limits that resize() clamps to.
        smaller.active = options.scale().get() > 0.5;
        larger.active = options.scale().get() < 2.0;
    }

    private void resize(double delta) {
        var options = CultivationHudSettings.get(selected);
        // Rounding to one decimal stops repeated 0.1 steps from drifting: 0.7 + 0.1 gives
        // 0.7999999999999999, which rounds to 0.8. The clamp then holds the result between 0.5 and
        // 2.0.
        double value = Math.round((options.scale().get() + delta) * 10.0) / 10.0;
        options.scale().set(Math.clamp(value, 0.5, 2.0));
        refresh();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Re-reads the selected element's settings every frame so button labels and enabled states
        // never lag behind them.
        refresh();
        graphics.fill(0, 0, width, height, 0x40101820);
        // Boxes are recomputed from current settings each frame, so a move shows up in the next
        // frame's hit tests.
        boxes.put(
                CultivationHudSettings.Element.KI,
                CultivationHud.ki(graphics, ClientCultivationState.get(), width, height, true));
        boxes.put(
                CultivationHudSettings.Element.MEDITATION,
                CultivationHud.meditation(graphics, width, height, true));
        boxes.put(
                CultivationHudSettings.Element.FORMATION,
                CultivationHud.formation(graphics, "Formation: 12s • inside field", true, width, height, true));

        var selectedBox = boxes.get(selected);
        // The outline sits one pixel outside the box, and ceil makes it cover fractional widths
        // and heights.
        graphics.renderOutline(
                (int) selectedBox.x() - 1,
                (int) selectedBox.y() - 1,
                (int) Math.ceil(selectedBox.width()) + 2,
                (int) Math.ceil(selectedBox.height()) + 2,
                0xFFE0B85C);

        int panelWidth = Math.min(300, width - 4);
        int panelX = (width - panelWidth) / 2;
        graphics.fill(panelX, 26, panelX + panelWidth, 100, 0xEC151823);
        graphics.drawCenteredString(font, title, width / 2, 28, 0xFFF1D58A);
        var options = CultivationHudSettings.get(selected);
        String state = selected.label + " • " + Math.round(options.scale().get() * 100.0) + "% • "
                + (options.visible().get() ? "Visible" : "Hidden");
        graphics.drawCenteredString(font, state, width / 2, 83, 0xFFF1D58A);
        graphics.drawCenteredString(font, "Drag previews • Arrow keys move • Esc saves", width / 2, 102, 0xFFE4E8F0);
        graphics.drawCenteredString(font, "Hidden / inactive indicators are previewed here", width / 2, 114, 0xFFBCC6D6);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a button over a preview wins. Only a left click can
        // start a drag.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        // The selected element is tested before the others so it wins where previews overlap.
        if (startDrag(selected, mouseX, mouseY)) return true;
        for (var element : CultivationHudSettings.Element.values()) {
            if (startDrag(element, mouseX, mouseY)) return true;
        }
        return false;
    }

    private boolean startDrag(CultivationHudSettings.Element element, double mouseX, double mouseY) {
        var box = boxes.get(element);
        if (box == null || !box.contains(mouseX, mouseY)) return false;
        selected = element;
        grabX = mouseX - box.x();
        grabY = mouseY - box.y();
        dragging = true;
        setFocused(null);
        refresh();
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && dragging) {
            // Subtracting the grab offset turns the cursor position into the box's new top-left
            // corner.
            CultivationHud.move(selected, boxes.get(selected), mouseX - grabX, mouseY - grabY, width, height);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Before the first render there is no box, so keys fall through to the default handling.
        if (!boxes.containsKey(selected)) return super.keyPressed(keyCode, scanCode, modifiers);
        int x = keyCode == GLFW.GLFW_KEY_LEFT ? -1 : keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
        int y = keyCode == GLFW.GLFW_KEY_UP ? -1 : keyCode == GLFW.GLFW_KEY_DOWN ? 1 : 0;
        if (x == 0 && y == 0) return super.keyPressed(keyCode, scanCode, modifiers);
        var box = boxes.get(selected);
        // Holding Shift moves 10 pixels per press instead of 1.
        int step = hasShiftDown() ? 10 : 1;
        CultivationHud.move(selected, box, box.x() + x * step, box.y() + y * step, width, height);
        return true;
    }

    @Override
    public void onClose() {
        CultivationHudSettings.save();
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        // Also saves when the screen is replaced without onClose, because setScreen calls
        // removed() on the outgoing screen.
        CultivationHudSettings.save();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the HUD is being edited.
        return false;
    }
}
