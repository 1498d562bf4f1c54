/*
 * Reads locale values from the Android configuration: the country code from the given context's
 * resources, the language from the system resources, and the mobile country code. On API 24 and
 * above, the first entry of the configuration's locale list is used; on older versions, the JVM
 * default locale is used. Errors are printed and replaced by a fallback rather than thrown.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils

import java.util.Locale

import okhttp3.internal.cache.tpPyu

/**
 * 获取国家地区信息.
 */
object LocaleUtils {
    /**
     * 获取国家信息2位.
     *
     * @param context 上下文信息
     * @return 返回国家简称
     */
    fun getCountry(context: Context): String {
        // Stays empty if reading the locale throws, so callers get "" instead of an exception.
        var country = ""
        try {
            val resources = context.resources
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resources.configuration.locales[0]
            } else {
                Locale.getDefault()
            }
            country = locale.country
        } catch (e: Exception) {
            // ignore exception
            e.printStackTrace()
        }
        return country
    }

    /**
     * Uses Resources.getSystem(), so it reflects the system configuration rather than any
     * configuration applied to a particular context's resources.
     */
    val language: String
        get() {
            var localLanguage: String? = null
            try {
                val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Resources.getSystem().configuration.locales[0]
                } else {
                    Locale.getDefault()
                }
                localLanguage = locale.language
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A null or empty language falls back to tpPyu.qQwEo(""); any other value is
            // lowercased using the default locale.
            return if (TextUtils.isEmpty(localLanguage)) {
                tpPyu.qQwEo("")
            } else {
                localLanguage!!.lowercase(Locale.getDefault())
            }
        }

    /**
     * 获取mcc编号.
     *
     * @param context 上下文信息
     * @return 返回mcc编号
     */
    fun getMcc(context: Context): Int {
        val resources = context.resources
        val config = resources.configuration
        // Returns the configuration's mcc field as is; Android reports 0 when it is undefined.
        return config.mcc
    }
}
