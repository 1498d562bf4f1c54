/*
 * Sets up the Adjust SDK from a remote config object, keeps the latest attribution both as JSON
 * and as text, and passes attribution changes on to registered listeners. init has to run first:
 * it reads the environment and app token, throws if either is empty, starts Adjust, and registers
 * a lifecycle observer that forwards activity resume and pause to Adjust. When Adjust reports an
 * attribution, onAttributionChanged rebuilds the JSON, hands it to AnalyticsReporter, sends the
 * text report, stops AnalyticsManager reporting and then notifies listeners. trackEvent does
 * nothing while appToken is empty.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import okio.internal.cUBNLkC
import org.json.JSONObject

class AdjustManager {
    /**
     * Starts empty, and init puts one stored preference value into it. Each attribution callback
     * replaces the whole object with a fresh one from buildAttributionJson.
     */
    var attributionJson: JSONObject
        private set
    /**
     * Because this is a HashSet, adding the same listener twice keeps one entry, and notification
     * order is not fixed.
     */
    private val listeners: HashSet<Listener>
    private val lifecycleObserver: ActivityLifecycleObserver
    private var appToken: String
    /**
     * Listeners added before any attribution arrives receive the initial value set in the init
     * block.
     */
    private var attributionText: String

    init {
        attributionJson = JSONObject()
        attributionText = ""
        appToken = ""
        listeners = HashSet()
        lifecycleObserver = ActivityLifecycleObserver()
    }

    /**
     * Returns an empty object for null. Otherwise it writes seven fields, putting a default in
     * place of each missing value so every key is present; adgroup, network and adid are trimmed.
     */
    private fun buildAttributionJson(
        adjustAttribution: AdjustAttribution?
    ): JSONObject {
        val json = JSONObject()
        if (adjustAttribution == null) {
            return json
        }
        json.put(cUBNLkC.EMHytTF(""), adjustAttribution.creative ?: "")
        json.put(cUBNLkC.EMHytTF(""), adjustAttribution.adgroup?.trim() ?: "")
        json.put(cUBNLkC.EMHytTF(""), adjustAttribution.campaign ?: "")
        json.put(cUBNLkC.EMHytTF(""), adjustAttribution.network?.trim() ?: cUBNLkC.EMHytTF(""))
        json.put(cUBNLkC.EMHytTF(""), adjustAttribution.clickLabel ?: "")
        json.put(cUBNLkC.EMHytTF(""), adjustAttribution.adid?.trim() ?: "")
        json.put(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF(""))
        return json
    }

    /**
     * Runs from the Adjust callback registered in init. The JSON is rebuilt, filtered and copied
     * into the preference store before the report goes out and listeners are called, so all of
     * them see the updated state.
     */
    private fun onAttributionChanged(
        context: Context,
        preferenceStore: PreferenceStore?,
        adjustAttribution: AdjustAttribution?
    ) {
        attributionJson = buildAttributionJson(adjustAttribution)
        // For a null attribution, Kotlin's nullable toString gives the text "null", and that text
        // is what the report and the listeners receive.
        attributionText = adjustAttribution.toString()

        AnalyticsReporter.applyFilter(attributionJson, context, true)
        AnalyticsReporter.copyFields(attributionJson, preferenceStore)

        DebugLog.debug(
            Tracker.sdkName,
            cUBNLkC.EMHytTF("") +
                    attributionJson.optString(cUBNLkC.EMHytTF("")) +
                    cUBNLkC.EMHytTF("") +
                    attributionJson.optString(cUBNLkC.EMHytTF("")) +
                    cUBNLkC.EMHytTF("") +
                    attributionJson.optString(cUBNLkC.EMHytTF("")) +
                    "}"
        )

        AnalyticsReporter.sendReport(attributionText, true)
        AnalyticsManager.instance.reportStop()

        for (listener in listeners) {
            listener.onAttributionChanged(attributionText)
        }
    }

    /**
     * A key missing from params yields null, and that null is passed to addCallbackParameter
     * unchanged.
     */
    fun trackEvent(context: Context, name: String, params: Map<String, *>) {
        if (TextUtils.isEmpty(appToken)) return
        val event = AdjustEvent(appToken)

        val firstValue = params[cUBNLkC.EMHytTF("")]?.toString()
        val secondValue = params[cUBNLkC.EMHytTF("")]?.toString()
        val thirdValue = params[cUBNLkC.EMHytTF("")]?.toString()

        event.addCallbackParameter(cUBNLkC.EMHytTF(""), firstValue)
        event.addCallbackParameter(cUBNLkC.EMHytTF(""), secondValue)
        event.addCallbackParameter(cUBNLkC.EMHytTF(""), thirdValue)

        Adjust.trackEvent(event)
    }

    /**
     * If the environment or token is empty, this throws before Adjust starts; appToken may already
     * hold the token by then.
     */
    fun init(context: Context, preferenceStore: PreferenceStore?) {
        attributionJson.put(
            cUBNLkC.EMHytTF(""),
            preferenceStore?.getString(cUBNLkC.EMHytTF(""), "")
        )

        val remoteConfig: JSONObject = ConfigManager.getJSONObject(cUBNLkC.EMHytTF(""))

        val environment = remoteConfig.optString(cUBNLkC.EMHytTF(""))
        appToken = remoteConfig.optString(cUBNLkC.EMHytTF(""))

        DebugLog.debug(
            Tracker.sdkName,
            cUBNLkC.EMHytTF("") +
                    environment +
                    cUBNLkC.EMHytTF("") +
                    appToken
        )

        if (environment.isEmpty()) {
            throw RuntimeException(cUBNLkC.EMHytTF(""))
        }
        if (appToken.isEmpty()) {
            throw RuntimeException(cUBNLkC.EMHytTF(""))
        }

        DebugLog.info(
            Tracker.sdkName,
            cUBNLkC.EMHytTF("") +
                    attributionJson.optString(cUBNLkC.EMHytTF(""))
        )

        // Runs only once both required config values have passed the checks above.
        AnalyticsReporter.setLastFetchTime(System.currentTimeMillis())

        // Both the third argument and the log level below follow DebugLog.isLoggable, so when
        // logging is on the SDK logs verbosely and otherwise its logs are suppressed.
        val config = AdjustConfig(
            context,
            environment,
            cUBNLkC.EMHytTF(if (DebugLog.isLoggable()) "" else "")
        )
        config.setLogLevel(
            if (DebugLog.isLoggable()) LogLevel.VERBOSE
            else LogLevel.SUPRESS
        )

        val deviceId = preferenceStore?.getString(cUBNLkC.EMHytTF(""), "")
        val existingAdId = attributionJson.optString(cUBNLkC.EMHytTF(""))

        DebugLog.debug(
            Tracker.sdkName,
            cUBNLkC.EMHytTF("") +
                    deviceId +
                    cUBNLkC.EMHytTF("") +
                    existingAdId
        )

        // Only listen for attribution when no stored attribution can be reused
        if (!ValueChecker.isEmptyOrPlaceholder(deviceId) ||
            existingAdId.isEmpty()
        ) {
            DebugLog.debug(Tracker.sdkName, cUBNLkC.EMHytTF(""))

            // The callback is registered only in this branch. Example: a placeholder deviceId
            // together with a non-empty existingAdId takes the else branch, so
            // onAttributionChanged never runs and listeners only ever get the initial text.
            config.setOnAttributionChangedListener(
                AttributionListener { adjustAttribution ->
                    onAttributionChanged(context, preferenceStore, adjustAttribution)
                }
            )
        } else {
            DebugLog.debug(
                Tracker.sdkName,
                cUBNLkC.EMHytTF("") +
                        existingAdId +
                        cUBNLkC.EMHytTF("")
            )
        }

        config.setSendInBackground(true)
        config.setNeedsCost(true)
        config.setUrlStrategy(cUBNLkC.EMHytTF(""))

        Adjust.onCreate(config)
        // The observer is registered after Adjust starts, and past lifecycle events are not
        // replayed, so an activity that is already resumed is not reported to Adjust.onResume.
        lifecycleObserver.register(context)
    }

    /**
     * With notifyIfAvailable true, the listener is called at once with the current text, even if
     * no attribution has arrived yet.
     */
    fun addListener(listener: Listener, notifyIfAvailable: Boolean) {
        listeners.add(listener)

        if (notifyIfAvailable) {
            listener.onAttributionChanged(attributionText)
        }
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Forwards only resume and pause to Adjust. If the application context is not an Application,
     * register does nothing and Adjust gets no resume or pause calls from here.
     */
    class ActivityLifecycleObserver internal constructor() : Application.ActivityLifecycleCallbacks {
        fun register(context: Context) {
            val appContext = context.applicationContext

            if (appContext is Application) {
                appContext.registerActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }
}
