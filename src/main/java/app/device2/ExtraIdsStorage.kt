/*
 * Persists SPTExtraIds as one object under a single preference key. Loading returns a new empty
 * SPTExtraIds when nothing is stored, so callers never get null.
 */
package app.device2

import android.content.Context
import com.lorveria.helper.PreferenceHelper
import com.lorveria.toolbox.SPTExtraIds

object ExtraIdsStorage {
    @JvmStatic
    fun loadExtraIds(context: Context): SPTExtraIds {
        return PreferenceHelper.retrieveObject(context, "SPT_EXTRA_IDS", SPTExtraIds::class.java) ?: SPTExtraIds()
    }

    @JvmStatic
    fun saveExtraIds(context: Context, ids: SPTExtraIds) {
        PreferenceHelper.saveObject(context, "SPT_EXTRA_IDS", ids)
    }
}
