package unnamed

import android.annotation.SuppressLint
import android.os.Build
import java.io.File
import okhttp3.internal.cache.tpPyu

/**
 * Root detection utility.
 * <p>
 * Combines a reflective value lookup, checks for the existence of
 * listed paths and a check of Build.TAGS.
 */
object RootDetector {

    /** Cached detection result. */
    private var rootedCache = false
    /** Whether a cached result is available. */
    private var checkedCache = false

    // ── Path and tag checks ─────────────────────────────────────────────

    /**
     * Check whether any listed path exists or Build.TAGS contains a marker.
     */
    private fun hasListedFileOrTag(): Boolean {
        val paths = arrayOf(
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo("")
        )
        var found = false
        for (path in paths) {
            val file = File(path)
            if (file.exists()) {
                found = true
                break
            }
        }
        val tags = Build.TAGS
        return if (tags != null && tags.contains(tpPyu.qQwEo(""))) true else found
    }

    // ── Reflection lookup ───────────────────────────────────────────────

    /**
     * Look up a value through a reflective static call.
     *
     * @return the value, or null on error
     */
    @SuppressLint("PrivateApi")
    private fun readReflectedValue(key: String?): String? {
        return try {
            val lookupClass = Class.forName(tpPyu.qQwEo(""))
            val getMethod = lookupClass.getMethod(tpPyu.qQwEo(""), String::class.java)
            getMethod.invoke(null, key) as? String
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Compare a looked-up value with the expected one.
     * <p>
     * @return 0 if it matches, 1 otherwise
     */
    private fun getLookupState(): Int {
        val value = readReflectedValue(tpPyu.qQwEo(""))
        return if (value != null && tpPyu.qQwEo("") == value) 0 else 1
    }

    /** Whether root access is detected via the lookup or the file check. */
    private fun hasLookupOrFileMatch(): Boolean {
        return getLookupState() == 0 || hasAnyListedFile()
    }

    /**
     * Check if any of a second list of paths exists on the device.
     */
    private fun hasAnyListedFile(): Boolean {
        val paths = arrayOf(
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo(""),
            tpPyu.qQwEo("")
        )
        for (path in paths) {
            val file = File(path)
            if (file.exists()) {
                return true
            }
        }
        return false
    }

    // ── Public API ──────────────────────────────────────────────────────

    /**
     * Determine if the device appears to be rooted.
     * Uses a cached result when available.
     *
     * @return true if root indicators are detected
     */
    fun isRooted(): Boolean {
        if (checkedCache) {
            return rootedCache
        }
        return try {
            val rooted = hasLookupOrFileMatch() || hasListedFileOrTag()
            rootedCache = rooted
            checkedCache = true
            rooted
        } catch (ignored: Exception) {
            rootedCache = false
            checkedCache = true
            false
        }
    }
}
