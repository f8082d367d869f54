// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): draws nothing, but records the text, boxes, items and tooltips of one frame so a screen can be read.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** One piece of text as drawn: screen position after the pose transform, and whether a scissor hid it. */
    public record DrawnText(String text, int x, int y, int color, boolean visible) {}
    public record DrawnBox(int x1, int y1, int x2, int y2, int color) {}
    public record DrawnItem(ItemStack stack, int x, int y) {}

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnBox> boxes = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics() {
        this(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() { bufferSource.endBatch(); }

    // ---- what was drawn ----
    public List<DrawnText> texts() { return texts; }
    public List<DrawnBox> boxes() { return boxes; }
    public List<DrawnItem> items() { return items; }
    public List<List<String>> tooltips() { return tooltips; }

    /** Visible text strings in drawing order. */
    public List<String> strings() {
        List<String> out = new ArrayList<>();
        for (DrawnText text : texts) if (text.visible()) out.add(text.text());
        return out;
    }

    public boolean contains(String fragment) {
        for (DrawnText text : texts) if (text.visible() && text.text().contains(fragment)) return true;
        return false;
    }

    public void clear() {
        texts.clear();
        boxes.clear();
        items.clear();
        tooltips.clear();
    }

    private int[] transform(int x, int y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    private int record(Font font, String text, int x, int y, int color, boolean shadow) {
        int[] at = transform(x, y);
        boolean visible = true;
        int[] clip = scissors.peekLast();
        // Unlike real scissoring, which clips pixels, each string counts wholly visible or hidden:
        // hidden when its line lies entirely above or below the innermost clip or starts at or
        // past its right edge.
        if (clip != null) visible = at[1] + font.lineHeight > clip[1] && at[1] < clip[3] && at[0] < clip[2];
        texts.add(new DrawnText(text, at[0], at[1], color, visible));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    // ---- text ----
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        return record(font, text, x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return record(font, Font.plain(text), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return record(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String plain = text.getString();
        drawString(font, plain, x - font.width(plain) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ---- shapes ----
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] a = transform(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = transform(Math.max(x1, x2), Math.max(y1, y2));
        boxes.add(new DrawnBox(a[0], a[1], b[0], b[1], color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        // Only the start color is recorded as a plain box; Minecraft draws a vertical gradient to
        // colorTo.
        fill(x1, y1, x2, y2, colorFrom);
    }

    public void hLine(int minX, int maxX, int y, int color) {
        if (maxX < minX) { int t = minX; minX = maxX; maxX = t; }
        fill(minX, y, maxX + 1, y + 1, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
        if (maxY < minY) { int t = minY; minY = maxY; maxY = t; }
        fill(x, minY + 1, x + 1, maxY, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        int[] a = transform(minX, minY);
        int[] b = transform(maxX, maxY);
        int[] clip = {a[0], a[1], b[0], b[1]};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            clip = new int[] {Math.max(clip[0], outer[0]), Math.max(clip[1], outer[1]),
                    Math.min(clip[2], outer[2]), Math.min(clip[3], outer[3])};
        }
        scissors.addLast(clip);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    // ---- items ----
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int[] at = transform(x, y);
        items.add(new DrawnItem(stack, at[0], at[1]));
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
        // The seed is ignored; in Minecraft it selects the random variant of the item model.
        renderItem(stack, x, y);
    }

    /**
     * No separate fake rendering: recorded exactly like renderItem.
     */
    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack.isEmpty()) return;
        // Only the count text is recorded; Minecraft also draws the durability bar and cooldown
        // overlay here.
        if (stack.getCount() != 1 || countText != null) {
            String text = countText == null ? String.valueOf(stack.getCount()) : countText;
            drawString(font, text, x + 19 - 2 - font.width(text), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    // ---- tooltips ----
    private void tooltip(List<String> lines) {
        // Lines are kept as plain strings only, so their colors and styles are dropped, and
        // nothing is positioned or drawn.
        tooltips.add(List.copyOf(lines));
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, Screen.getTooltipFromItem(minecraft, stack), stack.getTooltipImage(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltip(List.of(text.getString()));
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        renderComponentTooltip(font, lines, mouseX, mouseY);
        // The image part is drawn below the lines by the client component registered for it.
        image.ifPresent(data -> standin.HostTooltips.drawImage(this, font, data, mouseX + 12, mouseY - 12 + lines.size() * 10));
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        List<String> out = new ArrayList<>();
        for (FormattedCharSequence line : lines) out.add(Font.plain(line));
        tooltip(out);
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
        List<String> out = new ArrayList<>();
        for (FormattedText line : lines) out.add(line.getString());
        tooltip(out);
    }
}
