/*
 * Shows a platform AlertDialog with the config's texts and turns each answer into one onResult
 * call. The positive button gives true; the negative button or a cancel gives false.
 */
package app.evtaza

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.lorveria.toolbox.SPTEvtaZa

class EvtaZaPrompt(
    config: EvtaZaConfig?,
    val callback: SPTEvtaZa.ResultCallback?
) {
    /**
     * A null config falls back to the default texts, and a null callback turns every answer into a
     * no-op.
     */
    private val config = config ?: EvtaZaConfig()

    fun show(activity: Activity) {
        val builder = AlertDialog.Builder(activity)

        // If a config is provided, the message and yes/no text will be retrieved from it
        builder.setMessage(config.message)
        builder.setTitle(config.title)

        builder.setPositiveButton(config.okButText) { _, _ ->
            callback?.onResult(true)
        }
        builder.setNegativeButton(config.nokButText) { _, _ ->
            callback?.onResult(false)
        }

        builder.create()
        builder.setOnCancelListener {
            callback?.onResult(false)
        }

        builder.show()
    }
}
