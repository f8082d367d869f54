// Stand-in for DataFixerUpper's Codec (com.mojang.serialization): encodes values to and decodes them from any DynamicOps format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /**
     * The prefix is ignored and the value is encoded on its own, while DataFixerUpper's encoders
     * merge their output into prefix.
     */
    default <T> DataResult<T> encode(A value, DynamicOps<T> ops, T prefix) { return encodeStart(ops, value); }

    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return parse(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    default Codec<List<A>> listOf() { return list(this); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return simple(self + "[mapped]",
                (ops, s) -> ((DataResult<A>) from.apply(s)).flatMap(a -> self.encodeStart(ops, a)),
                (ops, in) -> self.parse(ops, in).flatMap(a -> (DataResult<S>) to.apply(a)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return self.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                return self.encodeStart(ops, value).map(t -> { output.put(name, t); return output; });
            }

            @Override public String toString() { return "Field[" + name + ": " + self + "]"; }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return optional(this, name, false); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optional(this, name, false).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) { return optional(this, name, true); }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return optional(this, name, true).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    private static <A> MapCodec<Optional<A>> optional(Codec<A> codec, String name, boolean lenient) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null || value.equals(ops.empty())) return DataResult.success(Optional.empty());
                DataResult<A> parsed = codec.parse(ops, value);
                if (parsed.isError() && lenient) return DataResult.success(Optional.empty());
                return parsed.map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> output) {
                if (value.isEmpty()) return DataResult.success(output);
                return codec.encodeStart(ops, value.get()).map(t -> { output.put(name, t); return output; });
            }

            @Override public String toString() { return "OptionalField[" + name + ": " + codec + "]"; }
        };
    }

    // ---- factories ----

    /** Builds a codec from format-agnostic functions (ops are seen as DynamicOps<Object>). */
    @SuppressWarnings("unchecked")
    static <A> Codec<A> simple(String name, BiFunction<DynamicOps<Object>, A, DataResult<Object>> encoder,
                               BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return (DataResult<T>) (DataResult<?>) encoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, value);
            }

            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, input);
            }

            @Override public String toString() { return name; }
        };
    }

    private static <A> Codec<A> number(String name, Function<Number, A> convert) {
        return simple(name, (ops, v) -> DataResult.success(switch (v) {
            case Byte b -> ops.createByte(b);
            case Short s -> ops.createShort(s);
            case Integer i -> ops.createInt(i);
            case Long l -> ops.createLong(l);
            case Float f -> ops.createFloat(f);
            case Double d -> ops.createDouble(d);
            default -> ops.createNumeric((Number) v);
        }), (ops, in) -> ops.getNumberValue(in).map(convert));
    }

    Codec<Boolean> BOOL = simple("Bool", (ops, v) -> DataResult.success(ops.createBoolean(v)), DynamicOps::getBooleanValue);
    Codec<Byte> BYTE = number("Byte", Number::byteValue);
    Codec<Short> SHORT = number("Short", Number::shortValue);
    Codec<Integer> INT = number("Int", Number::intValue);
    Codec<Long> LONG = number("Long", Number::longValue);
    Codec<Float> FLOAT = number("Float", Number::floatValue);
    Codec<Double> DOUBLE = number("Double", Number::doubleValue);
    Codec<String> STRING = simple("String", (ops, v) -> DataResult.success(ops.createString(v)), DynamicOps::getStringValue);

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
        return INT.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float min, float max) {
        Function<Float, DataResult<Float>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double min, double max) {
        Function<Double, DataResult<Double>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
        return DOUBLE.flatXmap(check, check);
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return simple("List[" + element + "]", (ops, list) -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) {
                DataResult<Object> r = element.encodeStart(ops, a);
                if (r.isError()) return r;
                out.add(r.getOrThrow());
            }
            return DataResult.success(ops.createList(out));
        }, (ops, in) -> ops.getList(in).flatMap(items -> {
            List<A> out = new ArrayList<>();
            for (Object item : items) {
                DataResult<A> r = element.parse(ops, item);
                if (r.isError()) return DataResult.error(r.error().get().messageSupplier(), List.copyOf(out));
                out.add(r.getOrThrow());
            }
            return DataResult.success(List.copyOf(out));
        }));
    }

    /** Map keys are encoded with the key codec and must come out as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return simple("UnboundedMap[" + keyCodec + " -> " + valueCodec + "]", (ops, map) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                if (key.isError()) return DataResult.error(key.error().get().messageSupplier());
                DataResult<Object> value = valueCodec.encodeStart(ops, e.getValue());
                if (value.isError()) return value;
                out.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }, (ops, in) -> ops.getMap(in).flatMap(entries -> {
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                DataResult<V> value = valueCodec.parse(ops, e.getValue());
                if (key.isError()) return DataResult.error(key.error().get().messageSupplier());
                if (value.isError()) return DataResult.error(value.error().get().messageSupplier());
                out.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(out);
        }));
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        // delegate.get() is called again on every encode and parse, while DataFixerUpper's lazily
        // initialized codec memoizes the supplier and fetches the codec only once.
        return simple("Lazy", (ops, v) -> delegate.get().encodeStart(ops, v), (ops, in) -> delegate.get().parse(ops, in));
    }
}
