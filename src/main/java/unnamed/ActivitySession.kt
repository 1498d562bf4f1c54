/*
 * A session is bound to one activity class when it is built. It notes the resume time, and on the
 * matching pause it records the elapsed milliseconds as a number and sends the event.
 */
package unnamed

import android.app.Activity

/** An event that times how long one activity stays resumed and sends that time when it pauses. */
class ActivitySession(type: Int, eventName: String, activity: Activity) : EventBuilder(type, eventName) {
    private val activityName = activity.javaClass.name
    private var resumedAt = 0L

    fun onActivityResumed(activity: Activity) {
        // Matched by class name, so any instance of the same activity class restarts the clock.
        if (activity.javaClass.name == activityName) resumedAt = System.currentTimeMillis()
    }

    fun onActivityPaused(activity: Activity) {
        if (activity.javaClass.name != activityName || resumedAt <= 0L) return
        // Resumed at 1000 and paused at 4500 records 3500.
        putNumber(System.currentTimeMillis() - resumedAt)
        // Cleared before sending, so a second pause without a new resume is ignored.
        resumedAt = 0L
        send()
    }
}
