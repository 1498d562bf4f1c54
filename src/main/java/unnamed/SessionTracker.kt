/*
 * Keeps process-wide session state and persists the counters, session start times, install time
 * and user id through PreferenceStore. init reloads the event and session counts, initialises
 * NetworkMonitor and registers two callbacks. On connection, an upload starts unless configApplied
 * is set, and an attribution change reported through Tracker calls UploadManager.startNewSession.
 * startSession records a start time and an elapsed-realtime base. getAdjustedTime later uses that
 * base to move timestamps forward by the time elapsed since then.
 */
package unnamed

import android.content.Context
import android.os.SystemClock

import okio.internal.cUBNLkC

object SessionTracker {

    var eventCount: Int = 0
    var sessionId: String = ""
        private set
    var configApplied: Boolean = false
    private var installTime: Long = -1L
    var sessionStartTime: Long = -1L
        private set
    var elapsedBase: Long = -1L
        private set
    var sessionCount : Int = 0
    var analyticsStarted = false
    var foreground = false

    var paused = false
    private var userId: String = ""
    var initialized = false

    /**
     * Expired when no start is recorded or more than 7,200,000 has passed against
     * System.currentTimeMillis, so a start 2 h 1 min ago is expired.
     */
    private fun isSessionExpired() =  sessionStartTime <= 0 ||  (System.currentTimeMillis() - sessionStartTime) > 2 * 3600_000 // 2 hours

    fun startSession() {
        sessionStartTime = Counter.now()
        sessionId = Counter.formatSessionId(sessionStartTime)
        // Persisted so getAdjustedTime can reload the base when the in-memory value is unset.
        elapsedBase = SystemClock.elapsedRealtime()
        PreferenceStore.getHandle(AnalyticsCore.appContext).apply {
            putLong(cUBNLkC.EMHytTF(""), sessionStartTime)
            putLong(cUBNLkC.EMHytTF(""), elapsedBase)
        }
    }

    fun init(context: Context) {
        eventCount = PreferenceStore.getHandle(AnalyticsCore.appContext).getInt(cUBNLkC.EMHytTF(""), eventCount)
        sessionCount = PreferenceStore.getHandle(AnalyticsCore.appContext).getInt(cUBNLkC.EMHytTF(""), sessionCount)

        NetworkMonitor.instance.init(context)
        NetworkMonitor.instance.addListener(SessionStartCallback(context))
        Tracker.addListener(SessionResetListener(), false)
    }

    fun incrementEventCount() {
        eventCount++
        PreferenceStore.getHandle(AnalyticsCore.appContext).putInt(cUBNLkC.EMHytTF(""), eventCount)
    }

    fun restartSessionIfExpired() {
        if(isSessionExpired()) {
            UploadManager.logWarning(cUBNLkC.EMHytTF("") + sessionId)
            UploadManager.restartSession()
        }
    }

    fun getInstallTime(context: Context): Long {
        // Returns the cached value first, then the stored one, and otherwise saves the current
        // time as the install time.
        if(installTime > 0) return installTime
        var stored = PreferenceStore.getHandle(context).getLong(cUBNLkC.EMHytTF(""), -1L)
        if(stored <= 0) {
            stored = System.currentTimeMillis().also {
                installTime = it
                saveInstallTime(context, it)
            }
        }
        installTime = stored
        return stored
    }

    fun getUserId(context: Context): String {
        return PreferenceStore.getHandle(context).getString(cUBNLkC.EMHytTF(""), "")
    }

    fun getAdjustedTime(context: Context, time: Long): Long {
        // Reloads the base from storage when it is unset or the given time is negative, and a time
        // of 0 or less still returns the current wall-clock time.
        if(elapsedBase <= -1L || time <= -1L) {
            elapsedBase = PreferenceStore.getHandle(context).getLong(cUBNLkC.EMHytTF(""), -1L)
        }
        val elapsedNow = SystemClock.elapsedRealtime()
        if(time <= 0) {
            return System.currentTimeMillis()
        }
        // Example: time 1,000, base 5,000 and elapsed now 8,000 give 4,000.
        return time + (elapsedNow - elapsedBase)
    }

    fun saveInstallTime(context: Context, time: Long) {
        installTime = time
        PreferenceStore.getHandle(context).putLong(cUBNLkC.EMHytTF(""), time)
    }

    fun setUserId(context: Context, userId: String) {
        PreferenceStore.getHandle(context).putString(cUBNLkC.EMHytTF(""), userId.also {
            this.userId = it
        })
    }

    fun incrementSessionCount() {
        sessionCount++
        PreferenceStore.getHandle(AnalyticsCore.appContext).putInt(cUBNLkC.EMHytTF(""), sessionCount)
    }

    class SessionResetListener() : Listener {
        override fun onAttributionChanged(s: String) {
            UploadManager.startNewSession()
        }
    }

    class SessionStartCallback(private val context: Context) : NetworkListener {
        override fun onConnected() {
            UploadManager.logWarning(cUBNLkC.EMHytTF(""))
            if(!configApplied) {
                UploadManager.logWarning(cUBNLkC.EMHytTF(""))
                UploadManager.startUpload(context)
            }
        }

        override fun onDisconnected() {}
    }
}
