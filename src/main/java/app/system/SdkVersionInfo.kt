package app.system

import android.os.Build

/** The device's Android API level. */
object SdkVersionInfo {
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT
}
