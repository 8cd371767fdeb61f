/*
 * Lowercases each advertising id that AdvertisingIdTask maps through its Optional.
 */
package app.consent3;

import java.util.function.Function;

class LowercaseMapper implements Function<String, String> {
    LowercaseMapper(AdvertisingIdTask advertisingIdTask) {
    }

    @Override
    public String apply(String value) {
        return value.toLowerCase();
    }
}
