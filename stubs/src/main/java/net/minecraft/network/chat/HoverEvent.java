// Stand-in for Minecraft's HoverEvent (net.minecraft.network.chat): a typed action and its value.
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        /**
         * SHOW_ITEM and SHOW_ENTITY accept any Object here. In Minecraft they are typed to its
         * item and entity tooltip info classes.
         */
        public static final Action<Object> SHOW_ITEM = new Action<>("show_item");
        public static final Action<Object> SHOW_ENTITY = new Action<>("show_entity");

        private final String name;

        private Action(String name) { this.name = name; }

        public String getName() { return name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> type) { return action == type ? (T) value : null; }

    @Override public boolean equals(Object o) { return o instanceof HoverEvent e && e.action == action && Objects.equals(e.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
    @Override public String toString() { return "HoverEvent{action=" + action + ", value=" + value + "}"; }
}
