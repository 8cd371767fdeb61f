package engine

import app.httperrors.Setting
import tuple.None
import tuple.Some
import tuple.asOption

class DeviceIdProviderImpl(
    repository: Setting<String>,
    deviceIdGeneratorFunc: () -> String
) : DeviceIdProvider {

    // Uses the stored id, or generates and stores a new one on first access
    private val lazyDeviceId: Lazy<DeviceId> = lazy {
        // Kotlin's default lazy is synchronized, so the generator runs at most once per instance.
        when (val deviceId = repository.get().asOption()) {
            is None -> deviceIdGeneratorFunc()
                .also(repository::setValue)
                .let(::DeviceId)
            is Some -> DeviceId(deviceId.get())
        }
    }

    /**
     * The first call may read and write the repository.
     */
    override fun getDeviceId(): DeviceId = lazyDeviceId.value
}
