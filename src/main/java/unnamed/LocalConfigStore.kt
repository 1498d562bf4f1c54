/*
 * Forwards config and version reads to JsonConfigLoader; the config may be null.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

/** The config bundled with the app, read by [JsonConfigLoader]. */
object LocalConfigStore {
    fun readConfig(context: Context): JSONObject? = JsonConfigLoader.getConfig(context)

    fun readVersion(context: Context): Int = JsonConfigLoader.getPrimaryVersion(context)
}
