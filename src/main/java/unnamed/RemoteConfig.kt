/*
 * Keeps one parsed remote config response in memory and serves typed parameter lookups from its
 * params map, returning the caller's default when a value is missing or does not parse. setup
 * reads a flag through ConfigManager, so ConfigManager.init must run first, then loads a stored
 * config. initialize replaces the config with a new response and caches that response's label
 * through EventUploader. It also calls Analytics onForeground when the new item set differs from
 * the old one. Each typed getter and lookup first calls SessionTracker.restartSessionIfExpired.
 */
package unnamed

import android.content.Context
import okio.internal.cUBNLkC
import org.json.JSONArray

/**
 * Holds the remote config and provides typed lookups of its parameters.
 */
object RemoteConfig {

    /**
     * Null until setup or initialize supplies a response; while it is null the getters below
     * return an empty string, null or false.
     */
    private var config: ResponseData? = null
    /**
     * Starts true, so isEnabled reports true before setup has run.
     */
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

    /**
     * Only a positive timestamp counts as configured; zero or a negative value gives false.
     */
    val isConfigured: Boolean
        get() = config?.let { it.getTimestamp() > 0 } ?: false

    val userId: String
        get() = config?.getDescription() ?: ""

    val name: String
        get() = config?.getLabel() ?: ""

    val sessionId: String
        get() = config?.getKind() ?: ""

    val placement: String
        get() = config?.getSummary() ?: ""

    val configArray: JSONArray?
        get() = config?.getItems()

    private fun setConfig(newConfig: ResponseData) {
        config = newConfig
        EventUploader.instance.preferences?.setCachedValue(newConfig.getLabel())
    }

    fun getInt(name: String, default: Int): Int {
        SessionTracker.restartSessionIfExpired()
        return try {
            // A missing parameter comes back from lookup as an empty string, so toInt throws and
            // default is returned; "12" gives 12, "1.5" gives default.
            lookup(name).toInt()
        } catch (e: Exception) {
            default
        }
    }

    fun getBoolean(name: String, default: Boolean): Boolean {
        SessionTracker.restartSessionIfExpired()
        return try {
            // Only a value that parses to exactly 1 is true; "0" or "2" give false, and "true"
            // fails toInt, so default is returned.
            lookup(name).toInt() == 1
        } catch (e: Exception) {
            default
        }
    }

    fun getFloat(name: String, default: Float): Float {
        SessionTracker.restartSessionIfExpired()
        return try {
            lookup(name).toFloat()
        } catch (e: Exception) {
            default
        }
    }

    fun initialize(context: Context, newConfig: ResponseData) {
        DebugLog.logWarning(cUBNLkC.EMHytTF(""))

        if (!SessionTracker.configApplied) {
            SessionTracker.configApplied = true
        }

        // Captured before setConfig replaces the config, so the old item array can still be
        // compared with the new one.
        val oldConfigArray = this.configArray
        DebugLog.logWarning(cUBNLkC.EMHytTF("") + oldConfigArray + cUBNLkC.EMHytTF("") + newConfig.getItems())

        AnalyticsCore.notifyReady()

        this.setConfig(newConfig)

        // onForeground fires only when the item sets differ; identical sets skip it.
        if (configArraysDiffer(oldConfigArray, newConfig.getItems())) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            Analytics.getInstance().onForeground()
        }
    }

    fun lookup(name: String): String {
        SessionTracker.restartSessionIfExpired()
        // Returns an empty string when there is no config, no params map or no such key.
        return config?.getParams()?.get(name) ?: ""
    }

    /**
     * Returns true when the two config arrays hold different entries.
     */
    private fun configArraysDiffer(arr1: JSONArray?, arr2: JSONArray?): Boolean {
        if (arr1 == null && arr2 == null) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            return false
        }
        if (arr1 == null || arr2 == null) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            return true
        }

        // Each entry is reduced to five string fields joined into one key; the set ignores order
        // and repeats.
        val entries = mutableSetOf<String>()
        val sb = StringBuilder()
        val len1 = arr1.length()

        // Arrays of different lengths are reported as different before any entry is compared.
        if (len1 != arr2.length()) {
            DebugLog.logWarning(cUBNLkC.EMHytTF(""))
            return true
        }

        for (i in 0 until len1) {
            // Elements that are not JSON objects are skipped, not counted as differences.
            val obj = arr1.optJSONObject(i) ?: continue
            sb.clear()
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            entries.add(sb.toString())
        }

        val len2 = arr2.length()
        // Reports a difference when any new entry's key is missing from the old set; old [A,B]
        // against new [B,A] gives false, while old [A,B] against new [A,C] gives true.
        for (i in 0 until len2) {
            val obj = arr2.optJSONObject(i) ?: continue
            sb.clear()
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))
            sb.append(obj.optString(cUBNLkC.EMHytTF("")))

            val entry = sb.toString()
            if (!entries.contains(entry)) {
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
    fun getServerTime(): Long {
        // Passes -1 to getAdjustedTime when no config is loaded.
        return SessionTracker.getAdjustedTime(
            AnalyticsCore.appContext,
            config?.getTimestamp() ?: -1L
        )
    }

    fun notifyFailed(errorCode: String, message: String) {
        DebugLog.logWarning(cUBNLkC.EMHytTF(""))
        // Only logs and forwards the error; the stored config stays as it is.
        AnalyticsCore.notifyFailed(errorCode, message)
    }
}
