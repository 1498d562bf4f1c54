/*
 * Counts started and stopped activities that the helper accepts, to tell when the app leaves the
 * foreground and when it returns. When the last tracked activity stops, it pauses the banner
 * event, schedules request code 657 on config, stops analytics timers and records the pause time.
 * A start from the background sets pendingShow. The next resume on an interactive screen cancels
 * that request, restarts the timers and may report a fresh init. A configuration change is handled
 * by pairing its stop with the next start, so neither changes the count.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle

import kotlin.math.max

import okio.internal.cUBNLkC

class AppOpenLifecycleTracker(context: Context, config: Config) : ForegroundTracker(context, config)
{
    private val requestCode = 657
    private var appOpenStartedCount: Int = 0
    private var lastPauseTime: Long = 0

    private var skipNextStart = false
    private var appOpenInForeground = false
    /**
     * -1 means the cooldown has not been read yet; getCooldownMillis fills and caches it on first
     * use.
     */
    private var cooldownMillis = -1
    private var pendingShow = false
    private var appOpenHelper: AppOpenHelper? = null

    override fun onIdle()
    {
        AnalyticsManager.instance.bannerEvent.markShown()
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?)
    {
        val helper = getHelper()
        if (helper.isFirstStart(activity))
            AnalyticsManager.instance.trackFallback()
    }

    override fun onActivityResumed(activity: Activity)
    {
        if (isTrackable(activity))
        {
            if (pendingShow && isScreenInteractive(activity))
            {
                appOpenInForeground = true

                AnalyticsManager.instance.bannerEvent.resume()
                config.cancelRequest(requestCode)
                AnalyticsManager.instance.startTimers()
                AnalyticsManager.instance.trackDefault()

                // Day indexes are whole days since the epoch in UTC. On the first resume
                // lastPauseTime is 0, so both the elapsed-time test and the day test pass and
                // trackInit runs.
                val pauseDay = (lastPauseTime / 86400000L)
                val today = (System.currentTimeMillis() / 86400000L)

                if (Math.abs(System.currentTimeMillis() - lastPauseTime) >= getCooldownMillis() || pauseDay != today)
                {
                    AnalyticsManager.instance.trackInit()
                }
            }

            // If the screen was not interactive, pendingShow stays set, so a later resume tries
            // again.
            if (appOpenInForeground)
                pendingShow = false
        }
    }

    override fun onActivityStarted(activity: Activity)
    {
        if (!isTrackable(activity))
            return

        if (appOpenStartedCount == 0 || !appOpenInForeground)
            pendingShow = true

        // The stop during a configuration change did not decrement the count, so this restart must
        // not increment it.
        if (skipNextStart)
        {
            skipNextStart = false
            return
        }

        // A negative count is raised to 0 before the increment, so the next start always yields at
        // least 1.
        if (appOpenStartedCount < 0) appOpenStartedCount = 0
        appOpenStartedCount++
    }

    override fun onActivityStopped(activity: Activity)
    {

        if (!isTrackable(activity))
            return

        if (activity.isChangingConfigurations)
        {
            skipNextStart = true
            return
        }

        appOpenStartedCount--
        if (appOpenStartedCount != 0)
            return

        appOpenInForeground = false

        AnalyticsManager.instance.bannerEvent.pause()
        DebugLog.info(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + AnalyticsManager.instance.bannerEvent.hashCode() + cUBNLkC.EMHytTF("") + AnalyticsManager.instance.bannerEvent.describe() + cUBNLkC.EMHytTF(""))


        config.scheduleRequest(requestCode, this)

        AnalyticsManager.instance.stopTimers()
        lastPauseTime = System.currentTimeMillis()

    }

    private fun getCooldownMillis(): Int
    {
        if (cooldownMillis >= 0)
            return cooldownMillis

        // The remote value is in seconds, defaults to 30 and is floored at 0, so 30 gives 30000
        // ms.
        cooldownMillis = max(0, RemoteConfig.getInt(cUBNLkC.EMHytTF(""), 30)) * 1000
        return cooldownMillis
    }

    private fun getHelper(): AppOpenHelper
    {
        if (appOpenHelper == null)
            appOpenHelper = AppOpenHelper(context)

        return appOpenHelper!!
    }

    fun isTrackable(activity: Activity): Boolean
    {
        val helper = getHelper()
        return helper.isAppOpenActivity(activity)
    }
}
