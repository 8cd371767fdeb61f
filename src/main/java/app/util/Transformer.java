package app.util;

/** Turns one value into another. */
public interface Transformer<T, R> {
    R apply(T value);
}
