package unnamed

import android.content.Context
import okio.internal.cUBNLkC

class SdkConfig {
    private val settings = AnalyticsManager2()
    private var appLovinSdk: PreferenceStore? = null

    fun isEnabled(): Boolean {
        return settings.toJson().optBoolean(cUBNLkC.EMHytTF(""))
    }

    fun getTrimmedValue(): String = settings.toJson().optString(cUBNLkC.EMHytTF("")).removeSuffix(cUBNLkC.EMHytTF(""))

    fun getStringOne(): String {
        return settings.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    fun getStringTwo(): String {
        return settings.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    fun getStringThree(): String {
        return settings.toJson().optString(cUBNLkC.EMHytTF(""))
    }

    fun getStringFour(): String = settings.toJson().optString(cUBNLkC.EMHytTF(""))

    fun getStringFive() = settings.toJson().optString(cUBNLkC.EMHytTF(""))

    fun getStringSix(): String = settings.toJson().optString(cUBNLkC.EMHytTF(""))

    fun getStringSeven(): String = settings.toJson().optString(cUBNLkC.EMHytTF(""))


    fun registerListener(listener: Listener, stdManager: Boolean) {
        settings.setObserverActive(listener, stdManager)
    }

    fun unregisterListener(listener: Listener) {
        settings.addObserver(listener)
    }


    fun trackEvent(context: Context, event: String, values: Map<String, Any?>) {
        settings.trackEvent(context, event, values)
    }

    fun attach(context: Context) {
        settings.initialize(context, appLovinSdk)
    }

    fun initialize(context: Context) {
        appLovinSdk = PreferenceStore.open(context, cUBNLkC.EMHytTF(""))
        AnalyticsReporter.copyValues(settings.toJson(), appLovinSdk)
        AnalyticsReporter.applyFilter(settings.toJson(), context, false)

        DebugLog.debug(
            Tracker.getSdkName(),
            cUBNLkC.EMHytTF("") + settings.toJson()
        )
    }

}
