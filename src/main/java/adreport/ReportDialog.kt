/*
 * Shows a dialog where the user picks a reason for reporting an ad, then sends a report with the
 * ad response text and a screenshot attached, both supplied by subclasses through the abstract
 * getters. showReportDialog builds the dialog on the main thread and gives the ReportReasonAdapter
 * a reference to it, so the adapter can enable the send button. On send, uploadReport gathers
 * attachments on a worker thread and goes back to the main thread to send.
 */
package adreport

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import com.smartadserver.android.library.components.transparencyreport.SASTransparencyReport
import adsdk.SdkInfo
import adsdk.HandlerUtil
import app.web.AppUtil
import resources.R
import java.io.ByteArrayOutputStream

abstract class ReportDialog(val context: Context) {
    abstract fun getAdResponse(): String?
    abstract fun getCaptureBitmap(): Bitmap?

    private fun uploadReport(reason: String, completionBlock: (() -> Unit)) {
        // Attachments are gathered off the main thread because the getters and the JPEG
        // compression may be slow; a null result from either getter just leaves that attachment
        // out.
        Thread {
            val attachments = ArrayList<SASTransparencyReport.Attachment>()
            getAdResponse()?.let { data ->
                attachments.add(SASTransparencyReport.Attachment("Ad_Response.txt", data.toByteArray()))
            }

            getCaptureBitmap()?.let { bitmap ->
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                attachments.add(SASTransparencyReport.Attachment("Ad_Capture.jpg", stream.toByteArray()))
            }

            val siteId = AppUtil.getSharedInstance(context).getSiteId()
            val pageId = AppUtil.getSharedInstance(context).getPageId()
            val version = SdkInfo.getInstance().version

            val report = SASTransparencyReport(context, "inapp-transparency@reports.example", siteId, pageId, version, reason, attachments)
            // Sending and the error dialog run on the main thread, and the completion block is
            // invoked only from the error dialog's OK button.
            HandlerUtil.getMainHandler().post {
                if (!report.send()) {
                    try {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.transparencyreport_error)
                            .setNeutralButton(android.R.string.ok) { dialog, _ ->
                                completionBlock.invoke()
                                dialog.dismiss()
                            }
                            .show()
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }.start()
    }

    fun showReportDialog(completionBlock: () -> Unit) {
        HandlerUtil.getMainHandler().post {
            try {
                val adapter = ReportReasonAdapter(context)
                val dialog = AlertDialog.Builder(context)
                    .setAdapter(adapter, null)
                    .setTitle(context.resources.getString(R.string.transparencyreport_title,
                            SdkInfo.getInstance().version))
                    .setPositiveButton(context.resources.getString(R.string.transparencyreport_send)) { dialog, _ ->
                        uploadReport(adapter.getSelectedReport()) {}
                        // The upload is started with an empty completion, so the caller's block
                        // runs right away, before the report has been sent.
                        completionBlock.invoke()
                        dialog.dismiss()
                    }
                    .setNegativeButton(context.resources.getString(R.string.transparencyreport_cancel)) { dialog, _ ->
                        completionBlock.invoke()
                        dialog.dismiss()
                    }
                    .create()
                // The adapter needs the dialog so its selection callbacks can reach the positive
                // button.
                adapter.dialog = dialog
                dialog.show()
                // getButton yields a button only after show; send stays disabled until the adapter
                // sees a reason picked.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
            } catch (ignored: Throwable) {
            }
        }
    }
}
