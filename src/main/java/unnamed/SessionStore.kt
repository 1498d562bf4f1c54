/*
 * Keeps session values in a map by key and checks nothing when they are written. The numeric and
 * boolean getters parse the value's toString form, so a bad or absent value reads back as null.
 * loadJson copies every entry into a JSON report.
 */
package unnamed

import org.json.JSONObject

/** Values the game sets during the session, kept in memory by key and read back typed; unknown keys answer null. */
class SessionStore {
    private val values = HashMap<String, Any?>()

    /**
     * A stored Int 5 reads as 5L from getLong, but a stored 5.5 gives null from getInteger.
     */
    private fun text(key: String?): String? = values[key]?.toString()

    fun putValue(key: String?, type: Int, value: String?) {
        if (key != null) values[key] = value
    }

    fun putTypedValue(key: String?, type: Int, flag: Boolean, extra: String?, value: Any?) {
        if (key != null) values[key] = value
    }

    fun getString(key: String?, type: Int, extra: String?): String? = text(key)

    fun getLong(key: String?, type: Int, extra: String?): Long? = text(key)?.toLongOrNull()

    fun getInteger(key: String?, type: Int, extra: String?): Int? = text(key)?.toIntOrNull()

    fun getFloat(key: String?, type: Int, extra: String?): Float? = text(key)?.toFloatOrNull()

    fun getDouble(key: String?, type: Int, extra: String?): Double? = text(key)?.toDoubleOrNull()

    fun getObject(key: String?, type: Int, extra: String?): Any? = values[key]

    /**
     * Parsing is strict: only exactly true or false count, so True gives null.
     */
    fun isSupported(key: String?, type: Int, extra: String?): Boolean? = text(key)?.toBooleanStrictOrNull()

    fun getBoolean(key: String?, extra: String?, type: Int): Boolean? = text(key)?.toBooleanStrictOrNull()

    /** Adds the stored values to the hub's report. */
    fun loadJson(json: JSONObject?) {
        for ((key, value) in values) {
            // A null json adds nothing, and keys already in it are overwritten.
            json?.put(key, value)
        }
    }
}
