/*
 * Sends stored, unpublished error records to the error api while the device has a network
 * connection. Connectivity changes drive publishWhenConnected, which runs publishUnpublishedErrors
 * on each switch to connected. That reads the pending records and sends each one through
 * sendReport.
 */
package app.reporting

import android.database.sqlite.SQLiteBlobTooBigException
import app.entities.ErrorRecord
import app.errors.ErrorDao
import app.httperrors.isClientError
import app.httperrors.log
import app.logging.LogSink
import app.network.NetworkConnectivityProvider
import app.network.NetworkErrorLogger
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.errorreporting.api.model.ReportErrorBody
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import retrofit2.HttpException

class ErrorPublisher(
        private val api: ErrorApi,
        private val dao: ErrorDao,
        private val networkConnectivityProvider: NetworkConnectivityProvider,
        private val networkErrorHandler: NetworkErrorLogger,
        private val logger: LogSink
) {

    /**
     * This is a getter, so each access builds a new chain, and read errors other than the too-big
     * case pass on. Records of a non-empty batch are sent concurrently by flatMapCompletable, and
     * each send ends in onErrorComplete, so one failed report does not stop the others.
     */
    private val publishUnpublishedErrors: Completable
        // Rows too large to be read are cleared and the stream ends without an error
        get() = dao.unpublishedErrors()
                .doOnError { e -> if (e is SQLiteBlobTooBigException) dao.deleteAll() }
                .onErrorResumeNext { e: Throwable -> if (e is SQLiteBlobTooBigException) Flowable.p() else Flowable.error(e) }
                .filter { it.isNotEmpty() }
                .log(logger, "Attempting to publish errors")
                .x { errors ->
                    Observable.fromIterable(errors).flatMapCompletable { error ->
                        sendReport(error)
                    }
                }

    /**
     * Only a change between connected and not connected has an effect. switchMapCompletable
     * disposes a running publish when the state flips, so a drop to NOT_CONNECTED stops the
     * sending.
     */
    fun publishWhenConnected(): Completable = networkConnectivityProvider.observe()
            .map { connectionType -> connectionType != NetworkConnectivityProvider.ConnectionType.NOT_CONNECTED }
            .distinctUntilChanged()
            .switchMapCompletable { b ->
                if (b)
                    publishUnpublishedErrors
                else
                    Completable.r()
            }

    // Client errors are marked as published as well, so they are not sent again
    private fun sendReport(error: ErrorRecord) = api.reportError(
            error.toReportBody()
    ).C(true).e(
            networkErrorHandler.retryTransformer()
    ).t().k { e -> if (e is HttpException && e.code().isClientError()) dao.markPublished(error.id) }
            .i { dao.markPublished(error.id) }
            .onErrorComplete()

    /**
     * Copies every field except id, occurredAt and isExpected, which are not sent.
     */
    private fun ErrorRecord.toReportBody() = ReportErrorBody(
            scriptTitle = scriptTitle,
            userAgent = userAgent,
            userId = userId,
            appInformation = appInformation,
            deviceInformation = deviceInformation,
            sdkVersion = sdkVersion,
            message = message,
            stackTrace = stackTrace
    )

}
