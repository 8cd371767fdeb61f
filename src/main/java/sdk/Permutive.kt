package sdk

/** The name the SDK's ad-targeting helpers use for its entry point. */
typealias Permutive = com.welredor.android.Welredor
