package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle

import kotlin.math.max

import okio.internal.cUBNLkC

class AppOpenLifecycleTracker(context: Context, viewHolder: Config) : ForegroundTracker(context, viewHolder)
{
    private val requestCode = 657
    private var startedCount2: Int = 0
    private var lastPauseTime: Long = 0

    private var skipNextStart = false
    private var inForeground2 = false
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
                inForeground2 = true

                AnalyticsManager.instance.bannerEvent.resume()
                listener.cancelRequest(requestCode)
                AnalyticsManager.instance.dispatchPause()
                AnalyticsManager.instance.trackDefault()

                val counter = (lastPauseTime / 86400000L)
                val counterNow = (System.currentTimeMillis() / 86400000L)

                if (Math.abs(System.currentTimeMillis() - lastPauseTime) >= getCooldownMillis() || counter != counterNow)
                {
                    AnalyticsManager.instance.trackInit()
                }
            }

            if (inForeground2)
                pendingShow = false
        }
    }

    override fun onActivityStarted(activity: Activity)
    {
        if (!isTrackable(activity))
            return

        if (startedCount2 == 0 || !inForeground2)
            pendingShow = true

        if (skipNextStart)
        {
            skipNextStart = false
            return
        }

        if (startedCount2 < 0) startedCount2 = 0
        startedCount2++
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

        startedCount2--
        if (startedCount2 != 0)
            return

        inForeground2 = false

        AnalyticsManager.instance.bannerEvent.pause()
        DebugLog.info(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + AnalyticsManager.instance.bannerEvent.hashCode() + cUBNLkC.EMHytTF("") + AnalyticsManager.instance.bannerEvent.describe() + cUBNLkC.EMHytTF(""))


        listener.scheduleRequest(requestCode, this)

        AnalyticsManager.instance.notifyResume()
        lastPauseTime = System.currentTimeMillis()

    }

    private fun getCooldownMillis(): Int
    {
        if (cooldownMillis >= 0)
            return cooldownMillis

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
