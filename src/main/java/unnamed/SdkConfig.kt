package unnamed

import android.content.Context
import okio.internal.cUBNLkC

class SdkConfig {
    private val settings = AttributionClient()
    private var appLovinSdk: PreferenceStore? = null

    val isEnabled: Boolean get() {
        return settings.toJson().optBoolean(cUBNLkC.EMHytTF(""))
    }

    val trimmedValue: String get() = settings.toJson().optString(cUBNLkC.EMHytTF("")).removeSuffix(cUBNLkC.EMHytTF(""))

    val stringOne: String get() {
        return settings.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    val stringTwo: String get() {
        return settings.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    val stringThree: String get() {
        return settings.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    val stringFour: String get() = settings.toJson().optString(cUBNLkC.EMHytTF(""))

    val stringFive get() = settings.toJson().optString(cUBNLkC.EMHytTF(""))

    val stringSix: String get() = settings.toJson().optString(cUBNLkC.EMHytTF(""))

    val stringSeven: String get() = settings.toJson().optString(cUBNLkC.EMHytTF(""))


    fun registerListener(listener: Listener, stdManager: Boolean) {
        settings.setObserverActive(listener, stdManager)
    }

    fun unregisterListener(listener: Listener) {
        settings.removeObserver(listener)
    }


    fun trackEvent(context: Context, event: String, values: Map<String, Any?>) {
        settings.trackEvent(context, event, values)
    }

    fun attach(context: Context) {
        settings.initialize(context, appLovinSdk)
    }

    fun initialize(context: Context) {
        appLovinSdk = PreferenceStore.getInstance(context, cUBNLkC.EMHytTF(""))
        AnalyticsReporter.copyValues(settings.toJson(), appLovinSdk)
        AnalyticsReporter.applyFilter(settings.toJson(), context, false)

        DebugLog.debug(
            Tracker.sdkName,
            cUBNLkC.EMHytTF("") + settings.toJson()
        )
    }

}
