package statecache

import android.webkit.CookieManager

/** The web views' session state: their cookies. */
class StateCache {
    fun clear() = CookieManager.getInstance().removeAllCookies(null)
}
