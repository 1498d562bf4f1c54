package unnamed

import android.content.Context
import okio.internal.cUBNLkC
import org.json.JSONArray

/**
 * Holds the remote config and provides typed lookups of its parameters.
 */
object RemoteConfig {

    private var config: ResponseData? = null
    private var enabled = true

    /**
     * Loads the stored config unless it is disabled in the local config.
     */
    fun setup(context: Context) {
        enabled = ConfigManager.getBoolean(cUBNLkC.EMHytTF(""), true)
        if (!enabled) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            return
        }

        config = AdConfigParser.loadConfig(context)
    }

    val isEnabled: Boolean
        get() = enabled

    val isConfigured: Boolean
        get() = config?.let { it.timestamp > 0 } ?: false

    val userId: String
        get() = config?.description ?: ""

    val name: String
        get() = config?.label ?: ""

    val sessionId: String
        get() = config?.category2 ?: ""

    val placement: String
        get() = config?.summary ?: ""

    val configArray: JSONArray?
        get() = config?.items

    private fun setConfig(newConfig: ResponseData) {
        config = newConfig
        EventUploader.instance().rolloutPreferences()?.setCachedValue(newConfig.label)
    }

    fun getInt(name: String, default: Int): Int {
        SessionTracker.logSessionId()
        return try {
            lookup(name).toInt()
        } catch (e: Exception) {
            default
        }
    }

    fun getBoolean(name: String, default: Boolean): Boolean {
        SessionTracker.logSessionId()
        return try {
            lookup(name).toInt() == 1
        } catch (e: Exception) {
            default
        }
    }

    fun getFloat(name: String, default: Float): Float {
        SessionTracker.logSessionId()
        return try {
            lookup(name).toFloat()
        } catch (e: Exception) {
            default
        }
    }

    fun initialize(context: Context, newConfig: ResponseData) {
        DebugLog.logWarning(cUBNLkC.EMHytTF(""))

        val sessionTracker = SessionTracker
        if (!sessionTracker.isDebugMode) {
            sessionTracker.isDebugMode = true
        }

        val oldConfigArray = this.configArray
        DebugLog.logWarning(cUBNLkC.EMHytTF("") + oldConfigArray + cUBNLkC.EMHytTF("") + newConfig.items)

        AnalyticsCore.notifyReady()

        this.setConfig(newConfig)

        if (compareArrays(oldConfigArray, newConfig.items)) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            Analytics.instance.onForeground()
        }
    }

    fun lookup(name: String): String {
        SessionTracker.logSessionId()
        return config?.params?.get(name) ?: ""
    }

    /**
     * Returns true when the two config arrays hold different entries.
     */
    private fun compareArrays(arr1: JSONArray?, arr2: JSONArray?): Boolean {
        if (arr1 == null && arr2 == null) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            return false
        }
        if (arr1 == null || arr2 == null) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            return true
        }

        val map = mutableSetOf<String>()
        val sb = StringBuilder()
        val len1 = arr1.length()

        if (len1 != arr2.length()) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            return true
        }

        for (i in 0 until len1) {
            val obj = arr1.optJSONObject(i) ?: continue
            sb.clear()
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            map.add(sb.toString())
        }

        val len2 = arr2.length()
        for (i in 0 until len2) {
            val obj = arr2.optJSONObject(i) ?: continue
            sb.clear()
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))

            val sp = sb.toString()
            if (!map.contains(sp)) {
                DebugLog.logWarning(cUBNLkC.EMHytTF("") + sb)
                return true
            }
        }

        DebugLog.logWarning(cUBNLkC.EMHytTF(""))
        return false
    }

    /**
     * Adjusted time for the timestamp of the current config.
     */
    fun getTimeout(): Long {
        return SessionTracker.getAdjustedTime(
            AnalyticsCore.appContext,
            config?.timestamp ?: -1L
        )
    }

    fun trackEvent(event: String, param: String) {
        DebugLog.logWarning(cUBNLkC.EMHytTF(""))
        AnalyticsCore.notifyFailed(event, param)
    }
}
