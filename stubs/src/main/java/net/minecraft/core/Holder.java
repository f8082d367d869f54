// Stand-in for Minecraft's Holder (net.minecraft.core): a value, optionally with its registry key and tags.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean isBound() {
        return true;
    }

    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default ResourceKey<T> getKey() {
        return unwrapKey().orElse(null);
    }

    default boolean is(ResourceLocation id) {
        return unwrapKey().map(k -> k.location().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    default boolean is(Predicate<ResourceKey<T>> predicate) {
        return unwrapKey().map(predicate::test).orElse(false);
    }

    /** Tag membership is looked up in the registry the tag belongs to (tags are bound there by the host). */
    default boolean is(TagKey<T> tag) {
        Registry<T> registry = MappedRegistry.byKey(tag.registry());
        return registry != null && registry.isInTag(tag, value());
    }

    default boolean is(Holder<T> other) {
        return other == this || other.value() == value();
    }

    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    default Kind kind() {
        return unwrapKey().isPresent() ? Kind.REFERENCE : Kind.DIRECT;
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }
    }

    /** A holder for a registered entry: its key, its value once bound, and the tags it belongs to. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        protected Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(ResourceKey<T> key, T value) {
            return new Reference<>(key, value);
        }

        public static <T> Reference<T> createIntrusive(ResourceKey<T> key) {
            return new Reference<>(key, null);
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "'");
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        @Override public boolean isBound() { return value != null; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        /**
         * Minecraft's Reference checks only its own bound tags. This stub also falls back to the
         * registry lookup in the interface default, so a tag known to the registry matches even
         * when it was never bound here.
         */
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag) || Holder.super.is(tag); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }
        @Override public Kind kind() { return Kind.REFERENCE; }

        public void bindValue(T value) { this.value = value; }
        /**
         * Tags are added to the existing set, so earlier bindings stay. Minecraft replaces the
         * whole tag set with the given collection.
         */
        public void bindTags(java.util.Collection<TagKey<T>> newTags) { tags.addAll(newTags); }
        public void bindTag(TagKey<T> tag) { tags.add(tag); }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
