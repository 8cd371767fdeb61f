package consent

/**
 * The IAB TCF consent string stored by the consent tool.
 */
class TcfConsentString(val value: String)
