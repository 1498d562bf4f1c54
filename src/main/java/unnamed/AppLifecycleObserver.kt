/*
 * Relays activity lifecycle callbacks to a foreground tracker and an app-open tracker, and adds
 * two checks backed by a preference store. The first activity creation seen while the stored flag
 * is false writes that flag and may start Analytics, and each resume compares the clock with a
 * stored timestamp to decide on a pause report.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import kotlin.math.abs
import okio.internal.cUBNLkC

class AppLifecycleObserver(private val context: Context, private val config: Config) : Application.ActivityLifecycleCallbacks {
    private var foregroundTracker: ForegroundTracker? = ForegroundTracker(context, config)
    private var appOpenTracker: AppOpenLifecycleTracker? = AppOpenLifecycleTracker(context, config)
    private val prefs: PreferenceStore = PreferenceStore.getInstance(context, cUBNLkC.EMHytTF(""))


    /**
     * Read from the preference store rather than defaulting to false, so a true value written
     * earlier skips the first-creation block.
     */
    private var launched: Boolean = prefs.getBoolean(cUBNLkC.EMHytTF(""), false)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!launched) {
            launched = true
            prefs.putBoolean(cUBNLkC.EMHytTF(""), true)
            val userType = TimeUtil.get(
                context,
                System.currentTimeMillis())
            // TimeUtil's result for the current time decides whether Analytics.start runs; the
            // flag is stored either way.
            if (userType.shouldTrack()) {
                Analytics.getInstance().start()
            }
        }
        foregroundTracker?.onActivityCreated(activity, savedInstanceState)
        appOpenTracker?.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        foregroundTracker?.onActivityDestroyed(activity)
        appOpenTracker?.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        foregroundTracker?.onActivityPaused(activity)
        appOpenTracker?.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        foregroundTracker?.onActivityResumed(activity)
        appOpenTracker?.onActivityResumed(activity)
        checkSessionTimeout()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        foregroundTracker?.onActivityStarted(activity)
        appOpenTracker?.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        foregroundTracker?.onActivityStopped(activity)
        appOpenTracker?.onActivityStopped(activity)
    }

    /**
     * A missing timestamp reads as 0, so the first check sees a delta equal to the current epoch
     * millis and reports.
     */
    private fun checkSessionTimeout() {
        val lastPauseTime = prefs.getLong(cUBNLkC.EMHytTF(""), 0)
        val now = System.currentTimeMillis()
        val timeDelta = abs(
            now - lastPauseTime
        )
        // 3600000 ms is one hour; the timestamp is rewritten only here, so with 10:00 stored,
        // resumes at 10:30 and 10:59 only log, and a resume at 11:00 reports and stores 11:00.
        if (timeDelta >= 3600000) {
            prefs.putLong(cUBNLkC.EMHytTF(""), now)
            AnalyticsManager.instance.reportPause()
        } else {
            DebugLog.debug(
                cUBNLkC.EMHytTF(""),
                cUBNLkC.EMHytTF("") + timeDelta + cUBNLkC.EMHytTF("")
            )
        }
    }

    fun isLaunched(): Boolean {
        return this.launched
    }
}
