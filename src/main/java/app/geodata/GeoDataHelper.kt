package app.geodata

import java.net.NetworkInterface

/** Device facts of the geo data: the first hardware address of a network interface, if readable. */
object GeoDataHelper {
    fun getMacAddress(): String? = try {
        NetworkInterface.getNetworkInterfaces()?.toList()
            ?.firstNotNullOfOrNull { nic -> nic.hardwareAddress?.takeIf { it.isNotEmpty() } }
            ?.joinToString(":") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }
}
