/*
 * Process-wide settings holder; each flag is read from whatever JSONObject the latest initialize
 * call loaded.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

/**
 * Holds the app's settings (its JSON config, loaded by [initialize]) and answers flags from them.
 * The version counts the loads, so readers can tell when to read a flag again.
 */
object AppInitializer {
    private var settings = JSONObject()
    private var settingsVersion = 0

    fun initialize(context: Context) {
        // A missing config becomes an empty object, so flag reads return false instead of failing.
        settings = JsonConfigLoader.getConfig(context) ?: JSONObject()
        // Bumped even when the load returned nothing, so readers re-read after every call.
        settingsVersion++
    }

    @JvmStatic
    fun getSettingsVersion(): Int = settingsVersion

    fun getSettings(): JSONObject = settings

    @JvmStatic
    fun isFlagEnabled(key: String): Boolean = isTrue(settings.opt(key))

    fun isSet(key: String): Boolean = settings.has(key)

    /**
     * Accepts Boolean true or any value whose text is "true" in any case, such as "TRUE"; null and
     * 1 are false.
     */
    fun isTrue(value: Any?): Boolean = value == true || "true".equals(value?.toString(), true)

    /**
     * isFalse is not the negation of isTrue: null and "yes" are neither.
     */
    fun isFalse(value: Any?): Boolean = value == false || "false".equals(value?.toString(), true)
}
