/*
 * Shows a profile-completion prompt whose continue button, close button and cancellation each send
 * a different analytics event, and showing the dialog logs one too.
 */
package app.ui.widgets

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.binding.CompleteProfileDialogBinding
import tracking.AnalyticsDispatcher

class ConfirmDialog(
    context: Context,
    onContinue: () -> Unit
) : AlertDialog(context) {

    init {
        CompleteProfileDialogBinding.inflate(layoutInflater).apply {
            continueButton.setOnClickListener { onContinueClicked(onContinue, this@ConfirmDialog, it) }
            closeButton.setOnClickListener { onNotNowClicked(this@ConfirmDialog, it) }
            setView(root)

            // This fires only on cancel, such as a back press or a touch outside, and not on the
            // buttons' dismiss calls. So the close event is logged with false here and with true
            // for the close button.
            setOnCancelListener { onCancelled(it) }
        }
    }

    private fun onContinueClicked(onContinue: () -> Unit, dialog: ConfirmDialog, it: View) {
        AnalyticsDispatcher.trackAccountEnrich()
        // Runs onContinue before dismiss, so the callback sees the dialog still open.
        onContinue()
        dialog.dismiss()
    }

    private fun onNotNowClicked(dialog: ConfirmDialog, it: View) {
        AnalyticsDispatcher.trackAccountCreatedClose(true)
        dialog.dismiss()
    }

    override fun show() {
        // The event is logged only after super.show() returns.
        super.show()
        AnalyticsDispatcher.trackAccountCreated()
    }

    private fun onCancelled(it: DialogInterface?) {
        AnalyticsDispatcher.trackAccountCreatedClose(false)
    }

}
