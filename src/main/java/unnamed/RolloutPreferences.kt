/*
 * Keeps two integer settings and a rollout bucket in SharedPreferences, with -1 meaning unset. The
 * fields cache values that have already been read. When prefs is null, every getter returns -1
 * except getBucket, whose bucket lives only in memory.
 */
package unnamed

import android.content.SharedPreferences
import okio.internal.cUBNLkC
import java.util.Random

class RolloutPreferences(private val prefs: SharedPreferences?) {
    private var storedValue = -1
    private var cachedValue = -1
    private var bucket = -1

    fun setStoredValue(value: Int) {
        val oldValue = getStoredValue()
        DebugLog.debug(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + value + cUBNLkC.EMHytTF("") + oldValue)
        prefs?.edit()?.putInt(cUBNLkC.EMHytTF(""), value)?.apply()
        storedValue = value
        // Analytics is notified only when a value that was already set changes, not on the first
        // write.
        if (oldValue != -1 && oldValue != value) {
            Analytics.getInstance().onForeground()
        }
    }

    fun getStoredValue(): Int {
        // Only a positive cached value skips the lookup. Otherwise the stored int is returned, or
        // -1 when it is missing.
        if (storedValue > 0) return storedValue
        storedValue = prefs?.getInt(cUBNLkC.EMHytTF(""), storedValue) ?: storedValue
        return prefs?.getInt(cUBNLkC.EMHytTF(""), -1) ?: -1
    }

    fun getCachedValue(): Int {
        if (cachedValue > 0) return cachedValue
        cachedValue = prefs?.getInt(cUBNLkC.EMHytTF(""), cachedValue) ?: cachedValue
        return prefs?.getInt(cUBNLkC.EMHytTF(""), -1) ?: -1
    }

    fun setCachedValue(value: String) {
        // Text that is not a number is stored as -1.
        val newValue = try {
            value.toInt()
        } catch (e: Exception) {
            -1
        }
        val oldValue = getStoredValue()
        DebugLog.debug(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + newValue + cUBNLkC.EMHytTF("") + oldValue)
        prefs?.edit()?.putInt(cUBNLkC.EMHytTF(""), newValue)?.apply()
        cachedValue = newValue
    }

    fun getBucket(): Int {
        if (bucket in 1..100) return bucket
        bucket = prefs?.getInt(cUBNLkC.EMHytTF(""), -1) ?: -1
        if (bucket !in 1..100) {
            // nextInt(100) gives 0 to 99, so adding 1 yields a bucket from 1 to 100. commit writes
            // it synchronously.
            bucket = Random().nextInt(100) + 1
            prefs?.edit()?.putInt(cUBNLkC.EMHytTF(""), bucket)?.commit()
        }
        return bucket
    }
}
