/*
 * Holds the default bodies of ActionHandler's lifecycle callbacks, each taking the handler as
 * self. Only creation has an effect; the rest do nothing.
 */
package unnamed

import android.app.Activity

/** Default lifecycle handling of an [ActionHandler]: a created activity becomes the handler's activity. */
object LifecycleDispatcher {
    /**
     * Each created activity replaces the handler's previous one, so the most recently created
     * activity wins.
     */
    fun onActivityCreated(self: ActionHandler, activity: Activity) {
        self.setActivity(activity)
    }

    fun onActivityStarted(self: ActionHandler, activity: Activity) {
    }

    fun onResumed(self: ActionHandler, activity: Activity) {
    }

    fun onPaused(self: ActionHandler, activity: Activity) {
    }

    fun onActivityStopped(self: ActionHandler, activity: Activity) {
    }

    fun onActivityDestroyed(self: ActionHandler, activity: Activity) {
    }

    fun onActivityFocusChanged(self: ActionHandler, activity: Activity, hasFocus: Boolean) {
    }
}
