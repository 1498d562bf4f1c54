/*
 * Sends errors and debug text to Logcat only while isEnabled is set, and it starts out false.
 */
package unnamed

import android.util.Log

object Logger {
    var isEnabled = false

    fun logError(tag: String?, message: String?) {
        if (isEnabled) {
            // A null message throws here while logging is on.
            Log.e(tag, message!!)
        }
    }

    fun logDebug(tag: String?, msg: String?) {
        if (isEnabled) {
            Log.d(tag, msg!!)
        }
    }
}
