/*
 * One main-thread Handler plus a map from request code to the token of its pending post. The token
 * lets cancelRequest remove exactly that code's callback and leave the others alone.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Delayed callbacks keyed by a request code, run on the main thread: the lifecycle trackers schedule one when the
 * app goes to the background and cancel it when the app comes back before [IDLE_DELAY_MS].
 */
class Config private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One token per code; a new schedule for the same code replaces the old one.
     */
    private val tokens = HashMap<Int, Any>()

    /** Calls [callback].onIdle() after [IDLE_DELAY_MS] unless the request [code] is cancelled first. */
    fun scheduleRequest(code: Int, callback: Callback2) {
        // Cancelling first makes a repeated schedule restart the wait instead of queueing a second
        // callback.
        cancelRequest(code)
        val token = Any()
        tokens[code] = token
        // uptimeMillis stops during deep sleep, so time the device spends asleep doesn't count
        // toward the delay.
        handler.postAtTime({ callback.onIdle() }, token, SystemClock.uptimeMillis() + IDLE_DELAY_MS)
    }

    fun cancelRequest(code: Int) {
        // A code with no pending request does nothing. The token stays in the map after its
        // callback has run.
        tokens.remove(code)?.let { handler.removeCallbacksAndMessages(it) }
    }

    /** The app went to the background: same as [scheduleRequest]. */
    fun notifyBackground(code: Int, callback: Callback2) = scheduleRequest(code, callback)

    /** The app came to the foreground: same as [cancelRequest]. */
    fun notifyForeground(code: Int) = cancelRequest(code)

    interface Callback2 {
        fun onIdle()
    }

    companion object {
        /** Time in the background after which the app counts as left (the same 30 s as a new app open). */
        const val IDLE_DELAY_MS = 30000L

        /**
         * Created once, when the companion is first used.
         */
        private val instance = Config()

        @JvmStatic
        fun getInstance(): Config = instance
    }
}
