// Stand-in for Minecraft's KeyMapping (net.minecraft.client): a key binding with a real pressed state and click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Counts one click on every mapping bound to the key (what the keyboard handler does on a press). */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : boundTo(key)) mapping.clickCount++;
    }

    /** Sets the held state of every mapping bound to the key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : boundTo(key)) mapping.setDown(down);
    }

    public static void releaseAll() {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) mapping.release();
        }
    }

    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL.values());
        }
    }

    private static List<KeyMapping> boundTo(InputConstants.Key key) {
        List<KeyMapping> result = new ArrayList<>();
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) if (mapping.key == key) result.add(mapping);
        }
        return result;
    }

    /** Simulates a full key press: held down and one click queued. */
    public void press() {
        setDown(true);
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * Returns the raw held flag, whereas NeoForge also requires the conflict context and key
     * modifier to be active.
     */
    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    /**
     * Takes effect for click and set at once, since boundTo scans every mapping on each call;
     * Minecraft needs resetMapping to rebuild its key lookup after a change.
     */
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isDefault() { return key == defaultKey; }
    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }
    public IKeyConflictContext getKeyConflictContext() { return conflictContext; }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    /**
     * Sorts by raw category and then raw name strings, whereas Minecraft orders categories by a
     * fixed sort order and names by their translated text.
     */
    @Override
    public int compareTo(KeyMapping other) {
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }

    @Override
    public String toString() { return name + "=" + key; }
}
