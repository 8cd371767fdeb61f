package pagecache

import android.webkit.WebStorage

/** The pages' storage of the web views (the partner's cart pages). */
class PageCache {
    fun clear() = WebStorage.getInstance().deleteAllData()
}
