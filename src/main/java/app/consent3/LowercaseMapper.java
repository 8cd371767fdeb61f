package app.consent3;

import app.util.Transformer;

/**
 * The constructor argument is ignored.
 */
class LowercaseMapper implements Transformer<String, String> {
    LowercaseMapper(AdvertisingIdTask advertisingIdTask) {
    }

    @Override
    public String apply(String value) {
        // Uses the default locale.
        return value.toLowerCase();
    }
}
