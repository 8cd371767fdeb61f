package app.attrs

/**
 * Build-time switches of the app.
 */
object FeatureFlags {
    /** The app can be used without an account: onboarding offers to skip, and a deep link opens its screen at once. */
    const val ANONYMOUS_ENABLED = true
}
