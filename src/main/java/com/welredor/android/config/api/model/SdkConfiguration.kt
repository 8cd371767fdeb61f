package com.welredor.android.config.api.model

/**
 * The workspace settings the SDK runs with. The defaults apply until a configuration is fetched.
 */
data class SdkConfiguration(
    /** Whether closing a page sends PageviewComplete with the engagement aggregations. */
    val pageviewEngagementEnabled: Boolean = true,
    /** Most events sent in one batch request. */
    val eventsBatchSizeLimit: Int = 50,
    /** Most events kept on the device while they cannot be sent; the oldest are dropped first. */
    val eventsCacheSizeLimit: Int = 500
)
