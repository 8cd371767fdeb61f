package app.util;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class ApiResult<T> {
    private static final ApiResult<?> EMPTY = new ApiResult<>(null);
    private final T value;

    private ApiResult(T value) {
        this.value = value;
    }

    public static <T> ApiResult<T> of(T value) {
        if (value == null) throw new NullPointerException();
        return new ApiResult<>(value);
    }

    public static <T> ApiResult<T> ofNullable(T value) {
        return value == null ? ApiResult.<T>empty() : new ApiResult<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> ApiResult<T> empty() {
        return (ApiResult<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("No value present");
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public <R> ApiResult<R> map(Transformer<? super T, ? extends R> transformer) {
        return value == null ? ApiResult.<R>empty() : ApiResult.<R>ofNullable(transformer.apply(value));
    }

    @Override
    public String toString() {
        return value != null ? "ApiResult[" + value + "]" : "ApiResult.empty";
    }
}
