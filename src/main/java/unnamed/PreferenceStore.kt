/*
 * Wraps a SharedPreferences file with typed reads and writes. Reads fall back to the default when
 * the key is missing or holds another type, and writes use apply. Instances are not cached, but
 * wrappers of the same name see the same stored data.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** A named SharedPreferences file. */
class PreferenceStore private constructor(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean): Boolean = read(default) { prefs.getBoolean(key, default) }

    fun putBoolean(key: String, value: Boolean) {
        // apply writes in the background, while the new value is readable at once within this
        // process.
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String, default: String): String = read(default) { prefs.getString(key, default) ?: default }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long = read(default) { prefs.getLong(key, default) }

    fun getInt(key: String, default: Int): Int = read(default) { prefs.getInt(key, default) }

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun putStringIfAbsent(key: String, value: String) {
        // Only the key's presence is checked, so a stored value of any type is kept.
        if (!prefs.contains(key)) putString(key, value)
    }

    /** A value stored under [key] with another type reads as the default. */
    private inline fun <T> read(default: T, get: () -> T): T =
        try {
            get()
        } catch (e: ClassCastException) {
            // Example: a key written with putInt and read with getString returns the default.
            default
        }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    companion object {
        /**
         * MODE_PRIVATE limits the file to this app.
         */
        fun getInstance(context: Context, name: String): PreferenceStore =
            PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE))

        /** The app's default preferences file. */
        fun getHandle(context: Context): PreferenceStore =
            PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context))
    }
}
