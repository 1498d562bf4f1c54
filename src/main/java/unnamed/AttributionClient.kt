/*
 * Owns one AdjustManager and forwards listener, init, tracking and attribution calls to it
 * unchanged.
 */
package unnamed

import android.content.Context

import org.json.JSONObject

class AttributionClient {
    /**
     * Each client builds its own AdjustManager, so listeners and init apply to that instance only.
     */
    private val tracker = AdjustManager()

    fun removeObserver(listener: Listener) {
        tracker.removeListener(listener)
    }

    fun initialize(context: Context, store: PreferenceStore?) {
        tracker.init(context, store)
    }

    fun trackEvent(context: Context, eventName: String, params: Map<String, Any?>) {
        tracker.trackEvent(context, eventName, params)
    }

    fun toJson(): JSONObject = tracker.attributionJson

    fun addObserver(listener: Listener, notifyIfAvailable: Boolean) {
        tracker.addListener(listener, notifyIfAvailable)
    }
}
