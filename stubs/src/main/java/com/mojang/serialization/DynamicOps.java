// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization): builds and reads a serialized format (maps are keyed by strings here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number value);
    T createBoolean(boolean value);
    T createString(String value);
    T createList(List<T> values);
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<List<T>> getList(T input);
    DataResult<Map<String, T>> getMap(T input);

    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }

    default Number getNumberValue(T input, Number defaultValue) { return getNumberValue(input).result().orElse(defaultValue); }

    /** Generic conversion; concrete ops override it when they know the exact kind of their values. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // This default has no counterpart in DataFixerUpper, where convertTo is abstract. Here,
        // input that reads as no map, list, string or number falls back to a boolean, which is
        // false when even that read fails.
        if (input == null || input.equals(empty())) return out.empty();
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> converted.put(k, convertTo(out, v)));
            return out.createMap(converted);
        }
        DataResult<List<T>> list = getList(input);
        if (list.isSuccess()) {
            List<U> converted = new ArrayList<>();
            for (T v : list.getOrThrow()) converted.add(convertTo(out, v));
            return out.createList(converted);
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) return out.createNumeric(number.getOrThrow());
        return out.createBoolean(getBooleanValue(input).result().orElse(false));
    }
}
