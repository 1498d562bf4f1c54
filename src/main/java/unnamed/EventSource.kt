/*
 * Declares one factory per event type, each returning an EventBuilder for the given name;
 * createEvent builds any type from its numeric code.
 */
package unnamed

import android.app.Activity

/** Makes the events of each type; [StorageFacade] reaches [AnalyticsManager] through it. */
interface EventSource {
    fun createStartEvent(eventName: String): EventBuilder

    fun createImpressionEvent(eventName: String): EventBuilder

    fun createClickEvent(eventName: String): EventBuilder

    fun createRevenueEvent(eventName: String): EventBuilder

    fun createShowEvent(eventName: String): EventBuilder

    fun createLoadEvent(eventName: String): EventBuilder

    /**
     * When no className is given, the event is described by PlainEvent's simple name; the activity
     * is optional.
     */
    fun createEvent(
        type: Int,
        eventName: String,
        className: String = PlainEvent::class.java.simpleName,
        activity: Activity? = null
    ): EventBuilder
}
