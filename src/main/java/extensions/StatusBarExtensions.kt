package extensions

import android.app.Activity
import androidx.annotation.ColorInt

/** Paints the status bar behind the screen's toolbar. */
fun Activity.changeStatusBarColor(@ColorInt color: Int) {
    window.statusBarColor = color
}
