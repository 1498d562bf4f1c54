/*
 * Gathers install, locale, identifier and screen facts for the current app and device, mostly by
 * delegating to TimeUtil, DeviceInfo2 and IdProvider and passing the current time where needed.
 */
package unnamed

import android.content.Context
import android.os.Build
import java.util.Locale

object DeviceInfo {
    fun getDaysSinceInstall(ctx: Context): Int {
        return TimeUtil.daysSinceInstall(ctx, System.currentTimeMillis())
    }

    fun isUpdatedApp(ctx: Context): Boolean {
        val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        val firstInstallTime = packageInfo.firstInstallTime
        // True only after an update, because a fresh install has equal timestamps.
        return packageInfo.lastUpdateTime > firstInstallTime
    }

    fun getLocale(ctx: Context): Locale {
        val resources = ctx.resources
        val locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                // API 24 and later use the first configured locale; older releases fall back to
                // the JVM default.
                resources.configuration.locales[0]
            else
                Locale.getDefault()
        return locale
    }

    fun getDeviceId(ctx: Context): String {
        return DeviceInfo2.deviceIdentifier(ctx)
    }

    fun getInstallerPackage(ctx: Context) =
        try {
            // A null installer name becomes the text "null", and any exception yields an empty
            // string.
            ctx.packageManager.getInstallerPackageName(ctx.packageName)+""
        } catch (e: Exception) {
            ""
        }

    fun getDaysSinceLaunch(ctx: Context): Int {
        return TimeUtil.daysSinceLaunch(ctx, System.currentTimeMillis())
    }

    fun getAdvertisingId(ctx: Context): String {
        return DeviceInfo2.advertisingIdentifier(ctx)
    }

    fun getScreenSize(ctx: Context): String {
        val p = IdProvider.getScreenPoint(ctx)
        // No separator is added, so 1080 by 2400 yields "10802400".
        return p.x.toString() + "" + p.y
    }
}
