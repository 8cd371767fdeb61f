package crm

/**
 * Switch for CRM messaging (newsletter and push touchpoints), on only while the user consents to
 * analytics.
 */
class CrmManager private constructor() {

    var isEnabled = false
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    companion object {
        private val instance = CrmManager()

        @JvmStatic
        fun getInstance(): CrmManager = instance
    }
}
