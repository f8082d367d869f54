// Stand-in for Blaze3D's InputConstants (com.mojang.blaze3d.platform): key identities plus a simple pressed-key set the host can drive.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    public static boolean isKeyDown(long window, int key) {
        // Ignores the window handle and only reports keys passed to setKeyDown, whereas the real
        // method asks GLFW for the key's state in that window.
        return DOWN.contains(key);
    }

    /** Host hook: records a key as held or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public synchronized Key getOrCreate(int value) {
            return map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + v, this, v));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        /** Readable key name: letters, digits and F-keys as typed; other keys as their translation key. */
        public Component getDisplayName() {
            // Letter, digit and F-key names come from fixed code ranges here, for example 290
            // gives "F1", while the real Key asks GLFW for the name the keyboard layout gives the
            // key.
            if (type == Type.KEYSYM) {
                if (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9') return Component.literal(String.valueOf((char) value));
                if (value >= 290 && value <= 314) return Component.literal("F" + (value - 289));
            }
            // Every mouse button gets "key.mouse" with its number plus one, even where the real
            // Key would use a per-button translation such as the one for its own name.
            if (type == Type.MOUSE) return Component.translatable("key.mouse", value + 1);
            return Component.translatable(name);
        }

        @Override
        public String toString() { return name; }
    }
}
