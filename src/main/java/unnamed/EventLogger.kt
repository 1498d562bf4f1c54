/*
 * Builds analytics events from a Bundle and sends them, and remembers when certain events happened
 * for each subject so that elapsed time can be queried later. logEvent starts from an impression
 * event and adds the user id, while logEventDirect starts from a revenue event. Both then go
 * through sendEvent, which adds the shared fields, copies each Bundle entry as text, records the
 * timestamp, merges the optional stats, logs the JSON and sends the event. Timestamp entries are
 * only ever added or overwritten here.
 */
package unnamed

import android.os.Bundle
import com.applovin.exoplayer2.ui.StringFog

object EventLogger {

    private val fixedValue = StringFog.decrypt("")
    /**
     * Keys are the event name followed by the subject, and values are wall-clock milliseconds of
     * the last matching event.
     */
    private val lastEventTimes = mutableMapOf<String, Long>()

    fun logEvent(eventName: String, params: Bundle, stats: Map<String, Any>? = null) {
        val builder = StorageFacade.createImpressionEvent(eventName)
        builder?.putString(StringFog.decrypt(""), AnalyticsCore.getUserId())
        sendEvent(builder, eventName, params, stats)
    }

    fun logEventDirect(eventName: String, params: Bundle, stats: Map<String, Any>? = null) {
        val builder = StorageFacade.createRevenueEvent(eventName)
        sendEvent(builder, eventName, params, stats)
    }

    private fun sendEvent(
        evt: EventBuilder?,
        eventName: String,
        params: Bundle,
        stats: Map<String, Any>?
    ) {
        // A null builder means no event was created, so nothing is recorded or sent.
        evt ?: return

        addCommonParams(evt, params)
        // Each value goes through toString, so a null entry is sent as the text "null".
        for (key in params.keySet()) {
            evt.putString(key, params[key].toString())
        }

        // A missing entry also becomes "null" and is used as part of the timestamp key.
        val subject = params[StringFog.decrypt("")].toString()
        recordTimestamp(subject, eventName)

        stats?.let {
            evt.putAll(it)
            it[StringFog.decrypt("")]?.let { value ->
                evt.putString(StringFog.decrypt(""), value.toString())
            }
        }

        logEventJson(evt)
        evt.send()
    }

    private fun recordTimestamp(subject: String, eventName: String) {
        // Only event names that match one of these branches are timed; any other name returns
        // before the map is touched.
        val prefix = when (eventName) {
            StringFog.decrypt("") -> eventName
            StringFog.decrypt("") -> eventName
            StringFog.decrypt("") -> eventName
            StringFog.decrypt("") -> eventName
            StringFog.decrypt("") -> eventName
            StringFog.decrypt("") -> eventName
            StringFog.decrypt("") -> eventName
            else -> return
        }
        lastEventTimes[prefix + subject] = System.currentTimeMillis()
    }

    /**
     * For example, a last time of 1000 and a current time of 4500 give 3500. A clock set back
     * gives 0, and a gap above 1000000 ms is capped at 1000000. An unseen type and subject pair
     * counts from 0, so it hits the cap; type must be the event name used when recording.
     */
    fun getElapsedMillis(subject: String, type: String): Long {
        val current = System.currentTimeMillis()
        val last = lastEventTimes[type + subject] ?: 0L
        val elapsed = current - last
        return when {
            elapsed < 0 -> 0
            elapsed > 1000000 -> 1000000
            else -> elapsed
        }
    }

    private fun addCommonParams(evt: EventBuilder, params: Bundle) {
        evt.putString(StringFog.decrypt(""), AdManager.getConfigString())
            .putString(StringFog.decrypt(""), fixedValue)
            .putNumeric(StringFog.decrypt(""), AppInfo.getVersionCode())
            .putString(StringFog.decrypt(""), AppInfo.getChannel())
            .putString(StringFog.decrypt(""), params.getString(StringFog.decrypt("")))
            .putString(StringFog.decrypt(""), params.getString(StringFog.decrypt("")))
            .putString(StringFog.decrypt(""), resolveEventType(params.getString(StringFog.decrypt("")), evt.getEventName()))
            .putString(StringFog.decrypt(""), params.getString(StringFog.decrypt("")))
            .putString(StringFog.decrypt(""), params.getString(StringFog.decrypt("")))
    }

    /**
     * For a matching eventName, returns one of two values depending on whether the builder's event
     * name equals the given id; any other name gets the default.
     */
    private fun resolveEventType(eventName: String?, eventId: String?): String {
        return when (eventName) {
            StringFog.decrypt("") -> if (StringFog.decrypt("") == eventId) StringFog.decrypt("") else StringFog.decrypt("")
            StringFog.decrypt("") -> if (StringFog.decrypt("") == eventId) StringFog.decrypt("") else StringFog.decrypt("")
            StringFog.decrypt("") -> if (StringFog.decrypt("") == eventId) StringFog.decrypt("") else StringFog.decrypt("")
            StringFog.decrypt("") -> if (StringFog.decrypt("") == eventId) StringFog.decrypt("") else StringFog.decrypt("")
            else -> StringFog.decrypt("")
        }
    }

    private fun logEventJson(evt: EventBuilder) {
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("") + evt.getJson()
        )
    }
}
