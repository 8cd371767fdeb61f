package privacy

/**
 * The IAB US privacy (CCPA) string stored by the consent tool.
 */
class UsPrivacyString(val value: String)
