/*
 * Tracks whether the app is in the foreground from activity lifecycle callbacks, and tells
 * AnalyticsManager and Config when that changes. onActivityStarted counts started activities and
 * marks a resume as pending. onActivityResumed turns that pending mark into a foreground entry
 * only while the screen is interactive. onActivityStopped lowers the count and reports background
 * when it reaches zero. A stop caused by a configuration change sets a flag, so the start that
 * follows is not counted again.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import okio.internal.cUBNLkC

open class ForegroundTracker(
    val context: Context,
    val config: Config
) : Application.ActivityLifecycleCallbacks,
    Config.Callback2 {

    private var inForeground = false
    private var pendingResume = false
    private var configChanging = false
    /**
     * Number of started activities not yet stopped, leaving out restarts after configuration
     * changes.
     */
    private var startedCount = 0

    fun isScreenInteractive(context: Context): Boolean {
        val powerManager =
            context.getSystemService(cUBNLkC.EMHytTF(""))
                    as PowerManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            powerManager.isInteractive
        } else {
            @Suppress("DEPRECATION")
            powerManager.isScreenOn
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        AnalyticsManager.instance.endActivitySessions(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        AnalyticsManager.instance.startActivitySessions(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Example: the first activity starts (count 1, pending set) and resumes with the screen
        // on, so foreground is entered once. Later resumes do nothing until a start sets pending
        // again.
        if (pendingResume && isScreenInteractive(activity)) {
            inForeground = true
            AnalyticsManager.instance.bannerEvent.onStart()
            config.notifyForeground(213)
        }
        if (inForeground)
            pendingResume = false
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        bundle: Bundle
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount == 0 || !inForeground)
            pendingResume = true
        // The start after a configuration-change stop pairs with that stop, so the count stays
        // unchanged.
        if (configChanging) {
            configChanging = false
        } else {
            // A count pushed below zero by unmatched stops is reset before this start is counted.
            if (startedCount < 0)
                startedCount = 0
            startedCount++
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // a stop caused by a configuration change does not leave the foreground
        if (activity.isChangingConfigurations) {
            configChanging = true
        } else {
            startedCount--
            if (startedCount == 0) {
                inForeground = false
                AnalyticsManager.instance.bannerEvent.onStop()
                config.notifyBackground(213, this)
            }
        }
    }

    override fun onIdle() {}

    companion object
}
