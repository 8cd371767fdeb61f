// Stand-in for the Didomi consent SDK: the parameters of Didomi.initialize.
package io.didomi.sdk

class DidomiInitializeParameters(
    val apiKey: String,
    val noticeId: String? = null
)
