/*
 * Empties the app-wide cookie store; the null argument skips the completion callback.
 */
package app.webview

import android.webkit.CookieManager

object CookieCleaner {

    /** Removes every cookie and writes the empty store now. */
    fun clearCookies() {
        val manager = CookieManager.getInstance()
        manager.removeAllCookies(null)
        manager.flush()
    }

}
