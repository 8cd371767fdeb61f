package common;

import java.util.NoSuchElementException;

/** A value that may be absent; two are equal when both are absent or their values are equal. */
public final class ApiResult<T> {
    private static final ApiResult<?> ABSENT = new ApiResult<>(null);
    private final T value;

    private ApiResult(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> ApiResult<T> absent() {
        return (ApiResult<T>) ABSENT;
    }

    public static <T> ApiResult<T> fromNullable(T value) {
        return value == null ? ApiResult.<T>absent() : new ApiResult<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("No value present");
        return value;
    }

    public T orNull() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ApiResult && java.util.Objects.equals(value, ((ApiResult<?>) object).value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
