package consent

/**
 * The vendors whose consent gates an SDK, with their Didomi vendor id.
 */
enum class AdProvider(val id: String) {
    GOOGLE("google"),
    GOOGLE_ANALYTICS("c:google-analytics"),
    TABOOLA("42"),
    OGURY("31"),
    ADMAX("c:admax"),
    CRITEO("91"),
    SELNOVAN("c:selnovan"),
    WELREDOR("c:welredor"),
    BATCH("c:batch"),
    DAILYMOTION("c:dailymotion")
}
