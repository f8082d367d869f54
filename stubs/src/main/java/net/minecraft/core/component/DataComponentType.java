// Stand-in for Minecraft's DataComponentType (net.minecraft.core.component): a typed key for item stack components.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public interface DataComponentType<T> {
    /** Codec used to save the component, or null when it is never saved. */
    Codec<T> codec();

    default boolean isTransient() {
        return codec() == null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        private Codec<T> codec;
        private String name = "unnamed";

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /**
         * Ignored in this stub; in Minecraft it makes build wrap the codec in a cache of encoded
         * values.
         */
        public Builder<T> cacheEncoding() {
            return this;
        }

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public DataComponentType<T> build() {
            return new Simple<>(name, codec);
        }
    }

    final class Simple<T> implements DataComponentType<T> {
        private final String name;
        private final Codec<T> codec;

        Simple(String name, Codec<T> codec) {
            this.name = name;
            this.codec = codec;
        }

        @Override
        public Codec<T> codec() {
            return codec;
        }

        public String name() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
