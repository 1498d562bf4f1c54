/*
 * Caches app and device facts once in init for the later getters. The country comes from the SIM
 * when it can be read, and otherwise from the system locale.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.applovin.exoplayer2.ui.StringFog
import java.util.Locale

object AppInfo {
    private var versionCode = 0
    private var firstInstallDay = 0
    private var appVersionName = ""
    private var packageName = ""
    private var channel: String? = ""
    private var countryCode: String? = ""
    private var minSdk = 0
    private var appLabel: String? = ""
    private val unknownValue: String = StringFog.decrypt("")
    /**
     * On Android N and later, reads the first entry of the system resources' locale list, which
     * follows the device setting rather than the process default; older versions use
     * Locale.getDefault.
     */
    private fun getDeviceLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem()
                .configuration
                .locales[0]
        } else {
            Locale.getDefault()
        }
    }

    /**
     * Until this runs, getChannel returns the initial empty text and getVersionCode returns 0.
     */
    fun init(context: Context) {
        packageName = context.packageName
        appVersionName = unknownValue
        minSdk = PackageInfo2.getMinSdk(context, context.packageName)
        appLabel =
            PackageInfo2.getAppLabel(context, context.packageName)
        versionCode = 50500
        channel = StringFog.decrypt("")

        // A null country is stored as empty text.
        countryCode = getCountryCode(context) ?: ""
        // Set from the current time on every init call.
        firstInstallDay = TimeUtil.dayOf(context, System.currentTimeMillis())
    }

    fun getCountryCode(context: Context?): String? {
        var simIso: String?
        try {
            // A null context is turned into an exception, so it takes the same fallback as a
            // failed SIM read.
            val telManager = context
                ?.getSystemService(StringFog.decrypt(""))
                ?: throw NullPointerException(StringFog.decrypt(""))
            // The SIM code "us" becomes "US", matching the form of the locale fallback.
            simIso = (telManager as TelephonyManager).simCountryIso
                .uppercase(Locale.getDefault())
        } catch (ignore: Throwable) {
            simIso = null
            ignore.printStackTrace()
        }
        // An empty SIM country, as when no SIM is present, or a failed read falls back to the
        // locale country; Locale("en", "GB") gives "GB".
        if (TextUtils.isEmpty(simIso)) {
            simIso = getDeviceLocale().country.uppercase(Locale.getDefault())
        }

        // If both sources are empty, a fixed fallback text from decrypt is returned instead.
        return if (TextUtils.isEmpty(simIso)) StringFog.decrypt("") else simIso
    }

    fun getChannel(): String? = channel

    fun getVersionCode(): Int = versionCode
}
