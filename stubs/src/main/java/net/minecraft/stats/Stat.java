// Stand-in for Minecraft's Stat (net.minecraft.stats): one statistic, e.g. "item used: apple".
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

/**
 * Names a stat as type name plus registry id, e.g. minecraft.used:minecraft.apple.
 */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    public Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() { return type; }
    public T getValue() { return value; }

    public String getName() {
        ResourceLocation id = type.getRegistry().getKey(value);
        return type.getName() + ":" + (id != null ? id.toString().replace(':', '.') : String.valueOf(value));
    }

    @Override
    public String toString() { return "Stat{" + getName() + "}"; }
}
