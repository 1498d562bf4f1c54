/*
 * copyFields saves the whole attribution JSON as one preference string, and copyValues merges it
 * back into a new object on a later start. applyFilter pushes each field as a Firebase user
 * property. sendReport logs a start event with the wait since setLastFetchTime.
 */
package unnamed

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

/** Keeps, restores and reports the attribution that AdjustManager receives. */
object AnalyticsReporter {
    private const val STORE_KEY = "attribution"
    private const val REPORT_EVENT = "attribution"
    /**
     * Wall-clock milliseconds; sendReport subtracts this from the current time to get wait_ms.
     */
    private var lastFetchTime = 0L

    /** When the attribution was asked for (Adjust started). */
    fun setLastFetchTime(time: Long) {
        lastFetchTime = time
    }

    /** Keeps the attribution fields in [store], for the next start. */
    fun copyFields(json: JSONObject, store: PreferenceStore?) {
        // A null store saves nothing.
        store?.putString(STORE_KEY, json.toString())
    }

    /** Puts the fields kept by [copyFields] back into [json]. */
    fun copyValues(json: JSONObject, store: PreferenceStore?) {
        val saved = store?.getString(STORE_KEY, "")
        // With no store, or nothing saved, json is left untouched.
        if (saved.isNullOrEmpty()) return
        val fields = JSONObject(saved)
        // Saved fields overwrite any keys of the same name already in json.
        for (key in fields.keys()) json.put(key, fields.opt(key))
    }

    /** Sets the attribution fields as the analytics user properties that audiences filter on; a restored ([fresh] false) empty field clears none. */
    fun applyFilter(json: JSONObject, context: Context, fresh: Boolean) {
        // Any failure, including one from getInstance, is printed, and the remaining properties
        // are skipped.
        try {
            val analytics = FirebaseAnalytics.getInstance(context)
            for (key in json.keys()) {
                val value = json.optString(key)
                // A fresh attribution writes every field, empty ones included. A restored one
                // skips empty values, so fresh=false with campaign "" leaves that property as it
                // was.
                if (fresh || value.isNotEmpty()) analytics.setUserProperty(key, value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Reports the attribution text with the time it took since [setLastFetchTime]. */
    fun sendReport(attribution: String, changed: Boolean) {
        // Built and sent in one chain; changed is passed through as given.
        AnalyticsManager.instance.createStartEvent(REPORT_EVENT)
            .putString("attribution", attribution)
            .putNumeric("wait_ms", System.currentTimeMillis() - lastFetchTime)
            .putBoolean("changed", changed)
            .send()
    }
}
