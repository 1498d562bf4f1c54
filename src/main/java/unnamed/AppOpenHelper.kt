/*
 * One-shot detection of the first activity, plus a comparison with the package's launcher
 * activity.
 */
package unnamed

import android.app.Activity
import android.content.Context

/** Recognises the app's launch activity, whose start and stop mark an app open. */
class AppOpenHelper(private val context: Context) {
    private var started = false

    /** True for the first activity created in this process. */
    fun isFirstStart(activity: Activity): Boolean {
        // Only the first call on this helper returns true; the activity argument is never
        // consulted.
        if (started) return false
        started = true
        return true
    }

    fun isAppOpenActivity(activity: Activity): Boolean {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // False when the package has no launch intent. Full class names are compared, so a
        // subclass of the launcher activity doesn't match.
        return launch?.component?.className == activity.javaClass.name
    }
}
