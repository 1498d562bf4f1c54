/*
 * Reads device identifiers and descriptive strings straight from the platform on every call;
 * nothing is cached.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.webkit.WebSettings

/** Device ids and the device's names for reports. */
object DeviceInfo2 {
    fun deviceIdentifier(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The advertising id DeviceIdentifier collected. */
    fun advertisingIdentifier(context: Context): String = DeviceIdentifier.getInfo(ConfigKeys.oaidKey())

    fun getUserAgent(context: Context): String = WebSettings.getDefaultUserAgent(context)

    fun getDeviceModel(context: Context): String = Build.MODEL

    /**
     * Typed as Any even though RELEASE is a String.
     */
    fun getOsVersion(context: Context): Any = Build.VERSION.RELEASE
}
