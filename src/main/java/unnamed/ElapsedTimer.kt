package unnamed

import java.util.concurrent.TimeUnit
import okio.internal.cUBNLkC

/**
 * EventBuilder subclass that tracks elapsed time with a Stopwatch.
 *
 * When not in manual mode, onStart/onStop drive the stopwatch.
 */
open class ElapsedTimer(action: Int, name: String) : EventBuilder(action, name) {

    // Mode
    private var manualMode = true
    private var timeUnit = TimeUnit.MILLISECONDS

    protected var stopwatch: Stopwatch? = null
        private set

    init {
        if (null == stopwatch) {
            stopwatch = Stopwatch(timeUnit)
        }
    }

    /** Record the elapsed time as a numeric field and send the event. */
    private fun saveElapsed() {
        putNumeric(cUBNLkC.EMHytTF(""), getElapsed())
        send()
    }

    /** Return the elapsed time in milliseconds. */
    fun getElapsed(): Long {
        return stopwatch!!.elapsed()
    }

    /** Manually report the current elapsed time. */
    fun markShown() {
        saveElapsed()
    }

    /** The elapsed time with its unit, for the log. */
    fun describe(): String = "" + getElapsed() + " " + timeUnit

    fun onStart() {
        if (!manualMode) {
            resume()
        }
    }

    fun onStop() {
        if (!manualMode) {
            pause()
        }
    }

    fun resume() {
        stopwatch?.start(System.currentTimeMillis())
    }

    fun pause() {
        stopwatch?.stop()
    }
}
