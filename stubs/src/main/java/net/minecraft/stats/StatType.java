// Stand-in for Minecraft's StatType (net.minecraft.stats): a family of statistics, one Stat per registry value.
package net.minecraft.stats;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.core.Registry;

/**
 * Caches one Stat per value by identity; unlike Minecraft, its name is a plain string given here,
 * not a registry id.
 */
public class StatType<T> implements Iterable<Stat<T>> {
    private final Registry<T> registry;
    private final String name;
    private final Map<T, Stat<T>> map = new IdentityHashMap<>();

    public StatType(Registry<T> registry, String name) {
        this.registry = registry;
        this.name = name;
    }

    public synchronized boolean contains(T value) { return map.containsKey(value); }

    public synchronized Stat<T> get(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public Registry<T> getRegistry() { return registry; }
    public String getName() { return name; }
    public synchronized Collection<Stat<T>> getAll() { return java.util.List.copyOf(map.values()); }
    @Override public Iterator<Stat<T>> iterator() { return getAll().iterator(); }

    @Override
    public String toString() { return "StatType[" + name + "]"; }
}
