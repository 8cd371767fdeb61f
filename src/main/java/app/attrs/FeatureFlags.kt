package app.attrs

object FeatureFlags {
    /**
     * The app can be used without an account: onboarding offers to skip the log in.
     */
    const val ANONYMOUS_ENABLED = true
}
