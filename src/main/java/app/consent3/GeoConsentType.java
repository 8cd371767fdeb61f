/*
 * Geo consent kinds; ConsentChecker grants only GEODATA and GEOMEDIA, never UNDEFINED.
 */
package app.consent3;

public enum GeoConsentType {
    GEOMEDIA(1),
    GEODATA(2),
    UNDEFINED(-1);

    private GeoConsentType(int value) {
    }
}
