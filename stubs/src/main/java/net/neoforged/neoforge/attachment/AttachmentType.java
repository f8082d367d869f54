// Stand-in for NeoForge's AttachmentType (net.neoforged.neoforge.attachment): default value, optional codec and copy-on-death flag of a data attachment.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.Objects;
import java.util.function.Supplier;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValueSupplier;
    private final Codec<T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier);
    }

    public T createDefault() { return defaultValueSupplier.get(); }
    public Codec<T> codec() { return codec; }
    public boolean isSerializable() { return codec != null; }
    public boolean copyOnDeath() { return copyOnDeath; }

    public static class Builder<T> {
        private final Supplier<T> defaultValueSupplier;
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValueSupplier) {
            this.defaultValueSupplier = Objects.requireNonNull(defaultValueSupplier);
        }

        /**
         * Sets the codec. The builder takes the codec's value type, so a default such as List::of (inferred as
         * List<Object>) can be paired with a Codec<List<String>>.
         */
        @SuppressWarnings("unchecked")
        public <S> Builder<S> serialize(Codec<S> codec) {
            if (this.codec != null) throw new IllegalStateException("Serializer already set");
            Builder<S> self = (Builder<S>) this;
            self.codec = Objects.requireNonNull(codec);
            return self;
        }

        public Builder<T> copyOnDeath() {
            if (codec == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
