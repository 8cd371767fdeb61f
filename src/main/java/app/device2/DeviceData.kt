package app.device2

import com.lorveria.toolbox.SPTExtraIds
import org.json.JSONObject

/**
 * Every field has a default, so DeviceData() builds a valid instance. uuidV is non-null, so the
 * "idfv" entry is always present in the request parameters.
 */
data class DeviceData(
    /**
     * Represents the Google Advertising ID (GAID) of the device.
     */
    var gaid: String? = null,

    /**
     * Represents the SPT Proximity Kit ID (SPTID) of the device.
     */
    var sptid: String? = null,

    var uuidV: String = "00000000-0000-0000-0000-000000000000",

    /**
     * An object representing extra identification details such as email, phone, and ID5 universal ID.
     * It's initialized to `null` and can be populated as required.
     *
     * @property extraIds Extra identification details for a device.
     */
    var extraIds: SPTExtraIds? = null
) {
    // Extra methods
    /**
     * Converts the details stored in the `extraIds` property to a `JSONObject`.
     *
     * It uses the `extraIdsToJson` method from the `DeviceDataUtils` class to perform the conversion.
     *
     * @return A `JSONObject` representation of the `extraIds` property, or an empty `JSONObject` if `extraIds` is `null`.
     */
    fun toExtraIdsJson(): JSONObject {
        // Null fields of extraIds are left out of the JSON, and a null extraIds gives an empty
        // object.
        return DeviceDataUtils.extraIdsToJson(extraIds)
    }
}
