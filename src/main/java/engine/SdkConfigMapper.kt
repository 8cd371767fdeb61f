/*
 * Reduces an SDK configuration to its integer state sync limit.
 */
package engine

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.functions.Function

internal object SdkConfigMapper : Function<SdkConfiguration, Int> {
    override fun apply(it: SdkConfiguration) = it.stateSyncLimit
}
