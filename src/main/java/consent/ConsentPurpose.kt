package consent

/**
 * The consent purposes the app checks, with their Didomi purpose id.
 */
enum class ConsentPurpose(val id: String) {
    GEOLOCATION_AD("geolocation_ad"),
    GEOLOCATION_MARKETING("geolocation_marketing")
}
