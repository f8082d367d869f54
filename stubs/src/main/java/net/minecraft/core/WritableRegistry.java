// Stand-in for Minecraft's WritableRegistry (net.minecraft.core): a registry that accepts new entries and tag contents.
package net.minecraft.core;

import java.util.Collection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    /** Sets the members of a tag (values must already be registered). */
    void bindTag(TagKey<T> tag, Collection<T> values);

    boolean isEmpty();
}
