// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization): a value or an error message (with optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    /**
     * Error carries no lifecycle here. DataFixerUpper's Error record also holds a Lifecycle.
     */
    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() { return messageSupplier.get(); }
    }

    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, new Error<>(message, Optional.empty())); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, new Error<>(message, Optional.ofNullable(partial)));
    }

    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }
    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return Optional.ofNullable(error); }
    public Optional<R> resultOrPartial() { return error == null ? Optional.ofNullable(value) : error.partialValue(); }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.message());
        return resultOrPartial();
    }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.message());
        return value;
    }

    public R getPartialOrThrow() {
        if (error != null && error.partialValue().isEmpty()) throw new IllegalStateException(error.message());
        return error == null ? value : error.partialValue().get();
    }

    public R orElse(R other) { return error == null ? value : other; }
    public R orElseGet(Supplier<? extends R> other) { return error == null ? value : other.get(); }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (error == null) return success(f.apply(value));
        Error<R> e = error;
        return new DataResult<>(null, new Error<>(e.messageSupplier(), e.partialValue().map(f)));
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (error == null) return f.apply(value);
        // An error drops its partial value here and never calls f. DataFixerUpper's flatMap
        // instead applies f to a partial value when one is present and keeps the partial result
        // that gives.
        return new DataResult<>(null, new Error<>(error.messageSupplier(), Optional.empty()));
    }

    public DataResult<R> mapError(Function<String, String> f) {
        if (error == null) return this;
        Error<R> e = error;
        return new DataResult<>(null, new Error<>(() -> f.apply(e.message()), e.partialValue()));
    }

    public DataResult<R> setPartial(R partial) {
        return error == null ? this : new DataResult<>(null, new Error<>(error.messageSupplier(), Optional.ofNullable(partial)));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> action) {
        if (error == null) action.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> action) {
        if (error != null) action.accept(error);
        return this;
    }

    @Override public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
    }
}
