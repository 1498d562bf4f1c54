/*
 * Exposes attribution values read from an AttributionClient's JSON, and forwards listener
 * registration, event tracking and setup to it. Every getter calls toJson() again on each access,
 * so nothing is cached here. initialize must run before attach, because attach passes
 * preferenceStore, which stays null until initialize sets it.
 */
package unnamed

import android.content.Context
import okio.internal.cUBNLkC

class SdkConfig {
    private val attribution = AttributionClient()
    /**
     * Set only by initialize; null before that.
     */
    private var preferenceStore: PreferenceStore? = null

    val isEnabled: Boolean get() {
        return attribution.toJson().optBoolean(cUBNLkC.EMHytTF(""))
    }

    /**
     * Same key lookup as the other getters, with one fixed suffix stripped from the result only
     * when present.
     */
    val androidId: String get() = attribution.toJson().optString(cUBNLkC.EMHytTF("")).removeSuffix(cUBNLkC.EMHytTF(""))

    val userKey: String get() {
        return attribution.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    val installId: String get() {
        return attribution.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    val instanceId: String get() {
        return attribution.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    val sessionId: String get() = attribution.toJson().optString(cUBNLkC.EMHytTF(""))

    val channel get() = attribution.toJson().optString(cUBNLkC.EMHytTF(""))

    val adjustId: String get() = attribution.toJson().optString(cUBNLkC.EMHytTF(""))

    val deviceToken: String get() = attribution.toJson().optString(cUBNLkC.EMHytTF(""))


    /**
     * notifyIfAvailable is passed unchanged to addObserver.
     */
    fun registerListener(listener: Listener, notifyIfAvailable: Boolean) {
        attribution.addObserver(listener, notifyIfAvailable)
    }

    fun unregisterListener(listener: Listener) {
        attribution.removeObserver(listener)
    }


    fun trackEvent(context: Context, event: String, values: Map<String, Any?>) {
        attribution.trackEvent(context, event, values)
    }

    fun attach(context: Context) {
        attribution.initialize(context, preferenceStore)
    }

    /**
     * Loads the named PreferenceStore, then hands the current attribution JSON to
     * AnalyticsReporter for copyValues and then applyFilter, in that order, and logs the JSON.
     */
    fun initialize(context: Context) {
        preferenceStore = PreferenceStore.getInstance(context, cUBNLkC.EMHytTF(""))
        AnalyticsReporter.copyValues(attribution.toJson(), preferenceStore)
        AnalyticsReporter.applyFilter(attribution.toJson(), context, false)

        DebugLog.debug(
            Tracker.sdkName,
            cUBNLkC.EMHytTF("") + attribution.toJson()
        )
    }

}
