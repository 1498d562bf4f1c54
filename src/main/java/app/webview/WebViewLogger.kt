/*
 * One shared logger that writes at error priority whenever logLevel is at most Log.ERROR.
 */
package app.webview

import android.util.Log

/**
 * The web view layer's log: a message is written while logLevel is at or below Log.ERROR.
 */
class WebViewLogger {

    /**
     * Log.VERBOSE is 2 and Log.ERROR is 6, so the default logs everything; setting Log.ASSERT,
     * which is 7, silences the logger.
     */
    var logLevel = Log.VERBOSE

    fun log(message: String) {
        if (logLevel <= Log.ERROR) Log.e(TAG, message)
    }

    companion object {
        private const val TAG = "WebView"

        val instance = WebViewLogger()

        /** Makes the shared instance ready. */
        @JvmStatic
        fun initialize() = instance
    }

}
