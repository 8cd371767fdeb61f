package garrador

import android.content.Context
import location.Location

/** Where the reference location of the last channel lookup is kept. */
internal interface LocationStore {
    fun getReferenceLocation(context: Context): Location?
}
