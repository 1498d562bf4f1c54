/*
 * Every key is fetched afresh through tpPyu.qQwEo on each call. Nothing is cached here, and
 * callers get the same text every time.
 */
package unnamed

import okhttp3.internal.cache.tpPyu

/** Hidden key names the code reads its JSON and settings with. */
object ConfigKeys {
    /** Key of the encoded body in a server response (ApiResponse). */
    fun dataKey(): String = tpPyu.qQwEo("")

    // Keys of the device fields DeviceIdentifier collects, and of its preferences.
    fun queryIdPrefKey(): String = tpPyu.qQwEo("")
    fun queryIdKey(): String = tpPyu.qQwEo("")
    fun prefsFileName(): String = tpPyu.qQwEo("")
    fun packageNameKey(): String = tpPyu.qQwEo("")
    fun versionCodeKey(): String = tpPyu.qQwEo("")
    fun brandKey(): String = tpPyu.qQwEo("")
    fun modelKey(): String = tpPyu.qQwEo("")
    fun platformKey(): String = tpPyu.qQwEo("")
    fun countryKey(): String = tpPyu.qQwEo("")
    fun languageKey(): String = tpPyu.qQwEo("")
    /**
     * DeviceInfo2.advertisingIdentifier reads the collected advertising id under this key.
     */
    fun oaidKey(): String = tpPyu.qQwEo("")
    fun appIdKey(): String = tpPyu.qQwEo("")
    fun emptyValueKey(): String = tpPyu.qQwEo("")
    fun carrierKey(): String = tpPyu.qQwEo("")
    fun settingNonZeroKey(): String = tpPyu.qQwEo("")
    fun settingPositiveKey(): String = tpPyu.qQwEo("")
    fun envKey(): String = tpPyu.qQwEo("")
    fun rootKey(): String = tpPyu.qQwEo("")
    fun mccKey(): String = tpPyu.qQwEo("")
    fun storageKey(): String = tpPyu.qQwEo("")
    fun externalStorageKey(): String = tpPyu.qQwEo("")
}
