// Stand-in for Minecraft's StringRepresentable (net.minecraft.util): things with a stable serialized name.
package net.minecraft.util;

import java.util.Arrays;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> E byName(E[] values, String name) {
        return Arrays.stream(values).filter(v -> v.getSerializedName().equals(name)).findFirst().orElse(null);
    }

    static <E extends Enum<E> & StringRepresentable> E byName(Supplier<E[]> values, String name) {
        return byName(values.get(), name);
    }
}
