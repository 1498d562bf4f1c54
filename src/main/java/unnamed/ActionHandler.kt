/*
 * Lifecycle hooks a plug-in may override. Each default forwards to the matching
 * LifecycleDispatcher function with the plug-in itself as the first argument, so the shared
 * handling lives in one place. An implementer overrides only the hooks it needs.
 */
package unnamed

import android.app.Activity

/** Activity lifecycle as [PluginHub] passes it to its plug-ins; defaults in [LifecycleDispatcher]. */
interface ActionHandler {
    /** Gives the plug-in its activity. */
    fun setActivity(activity: Activity) {
    }

    fun onActivityCreated(activity: Activity) {
        LifecycleDispatcher.onActivityCreated(this, activity)
    }

    fun onActivityStarted(activity: Activity) {
        LifecycleDispatcher.onActivityStarted(this, activity)
    }

    /**
     * Named onResume here but routed to LifecycleDispatcher.onResumed; onPause and onPaused pair
     * the same way.
     */
    fun onResume(activity: Activity) {
        LifecycleDispatcher.onResumed(this, activity)
    }

    fun onPause(activity: Activity) {
        LifecycleDispatcher.onPaused(this, activity)
    }

    fun onActivityStopped(activity: Activity) {
        LifecycleDispatcher.onActivityStopped(this, activity)
    }

    fun onActivityDestroyed(activity: Activity) {
        LifecycleDispatcher.onActivityDestroyed(this, activity)
    }

    fun onActivityFocusChanged(activity: Activity, hasFocus: Boolean) {
        LifecycleDispatcher.onActivityFocusChanged(this, activity, hasFocus)
    }
}
