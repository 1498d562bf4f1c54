/*
 * Lets an event be queued only if it has a positive event id and a non-empty JSON payload.
 */
package unnamed

import android.content.Context

/** Tells whether a built event may be queued: it needs a type and a payload. */
class EventRuleChecker(context: Context) {
    fun isAllowed(event: EventBuilder): Boolean = event.getEventId() > 0 && event.getJson().length() > 0
}
