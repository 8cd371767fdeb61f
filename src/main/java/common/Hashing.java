package common;

import java.util.Arrays;

/** Hash code of several values together. */
public final class Hashing {
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
