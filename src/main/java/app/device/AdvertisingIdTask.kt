/*
 * Fetches the advertising ID info off the main thread and hands it to a listener: doInBackground
 * calls the Play services client, and onPostExecute passes on its result, or null when the lookup
 * threw and was logged.
 */
package app.device

import android.content.Context
import android.os.AsyncTask
import app.logging.ErrorLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdTask(private val mContext: Context, private val mAdIdTaskListener: AdIdListener) : AsyncTask<Void, Void, AdvertisingIdClient.Info?>() {

    interface AdIdListener {
        fun onAdIdFetched(info: AdvertisingIdClient.Info?)
    }

    override fun doInBackground(vararg voids: Void?): AdvertisingIdClient.Info? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(mContext)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            null
        }
    }

    override fun onPostExecute(info: AdvertisingIdClient.Info?) {
        super.onPostExecute(info)
        mAdIdTaskListener.onAdIdFetched(info)
    }
}
