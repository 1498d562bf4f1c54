package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import kotlin.math.abs
import okio.internal.cUBNLkC

class AppLifecycleObserver(private val context: Context, private val config: Config) : Application.ActivityLifecycleCallbacks {
    private var appTracker: ForegroundTracker? = ForegroundTracker(context, config)
    private var lifecycleTracker: AppOpenLifecycleTracker? = AppOpenLifecycleTracker(context, config)
    private val prefs: PreferenceStore = PreferenceStore.getInstance(context, cUBNLkC.EMHytTF(""))


    private var initialized: Boolean = prefs.getBoolean(cUBNLkC.EMHytTF(""), false)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!initialized) {
            initialized = true
            prefs.putBoolean(cUBNLkC.EMHytTF(""), true)
            val userType = TimeUtil.get(
                context,
                System.currentTimeMillis())
            if (userType.shouldTrack()) {
                Analytics.getInstance().start()
            }
        }
        appTracker?.onActivityCreated(activity, savedInstanceState)
        lifecycleTracker?.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        appTracker?.onActivityDestroyed(activity)
        lifecycleTracker?.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        appTracker?.onActivityPaused(activity)
        lifecycleTracker?.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        appTracker?.onActivityResumed(activity)
        lifecycleTracker?.onActivityResumed(activity)
        checkSessionTimeout()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        appTracker?.onActivityStarted(activity)
        lifecycleTracker?.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        appTracker?.onActivityStopped(activity)
        lifecycleTracker?.onActivityStopped(activity)
    }

    private fun checkSessionTimeout() {
        val lastPauseTime = prefs.getLong(cUBNLkC.EMHytTF(""), 0)
        val now = System.currentTimeMillis()
        val timeDelta = abs(
            now - lastPauseTime
        )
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

    fun isInitialized(): Boolean {
        return this.initialized
    }
}
