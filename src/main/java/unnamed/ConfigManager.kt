package unnamed

import android.content.Context
import okio.internal.cUBNLkC
import org.json.JSONObject

/**
 * Holds the locally stored config as a JSON object.
 */
object ConfigManager {

    private var configVersion = 0
    private var config: JSONObject? = null

    /**
     * Returns the nested object for [key], or [fallback] when it is missing.
     */
    fun getJSONObject(key: String?, fallback: JSONObject = JSONObject()): JSONObject {
        return config?.optJSONObject(key) ?: fallback
    }

    fun getInt(key: String?, default: Int): Int {
        return (config ?: JSONObject()).optInt(key, default)
    }

    fun getBoolean(key: String?, default: Boolean): Boolean {
        return (config ?: JSONObject()).optBoolean(key, default)
    }

    fun init(context: Context) {
        config = LocalConfigStore.readConfig(context)
        if (config == null) {
            DebugLog.debug(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF(""))
        }
        configVersion = LocalConfigStore.readVersion(context)
    }

    fun getString(key: String?, default: String?): String {
        return (config ?: JSONObject()).optString(key, default)
    }
}
