/*
 * Supplies SDK configuration as a stream that consumers subscribe to.
 */
package sdk.config

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Observable

internal interface ConfigProvider {
    fun observeConfiguration(): Observable<SdkConfiguration>
}
