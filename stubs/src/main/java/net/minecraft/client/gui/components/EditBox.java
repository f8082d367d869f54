// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a single-line text field with a real value, cursor and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean editable = true;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) setValue(previous.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }
    public Component getHint() { return hint; }
    public String getValue() { return value; }
    public int getMaxLength() { return maxLength; }
    public int getCursorPosition() { return cursorPos; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        onValueChange(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    public void setCursorPosition(int pos) { cursorPos = Math.clamp(pos, 0, value.length()); }
    public void moveCursorToEnd() { cursorPos = value.length(); }
    public void moveCursorToStart() { cursorPos = 0; }

    /**
     * Text always goes in at the cursor, because no selection is modelled; Minecraft's EditBox
     * replaces the highlighted range instead. Example: with maxLength 32, a 30-character value and
     * "abcd" typed, room is 2 and only "ab" is inserted.
     */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') allowed.append(c);
        int room = maxLength - value.length();
        String add = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String next = value.substring(0, cursorPos) + add + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += add.length();
        onValueChange(value);
    }

    public void deleteChars(int count) {
        if (value.isEmpty() || count == 0) return;
        int from = Math.clamp(cursorPos + Math.min(count, 0), 0, value.length());
        int to = Math.clamp(cursorPos + Math.max(count, 0), 0, value.length());
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange(value);
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && isEditable();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> { if (editable) deleteChars(-1); return true; }   // backspace
            case 261 -> { if (editable) deleteChars(1); return true; }    // delete
            case 262 -> { setCursorPosition(cursorPos + 1); return true; } // right
            case 263 -> { setCursorPosition(cursorPos - 1); return true; } // left
            case 268 -> { moveCursorToStart(); return true; }             // home
            case 269 -> { moveCursorToEnd(); return true; }               // end
            default -> { return false; }
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        if (editable) insertText(Character.toString(codePoint));
        return true;
    }

    /** Types a whole string as if each character were typed. */
    public void type(String text) {
        for (char c : text.toCharArray()) charTyped(c, 0);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - getX() - (bordered ? 4 : 0);
        setCursorPosition(font.plainSubstrByWidth(value, offset).length());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        if (bordered) graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (!value.isEmpty()) {
            graphics.drawString(font, value, textX, textY, editable ? textColor : 0x707070);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, 0xFF808080);
        }
    }
}
