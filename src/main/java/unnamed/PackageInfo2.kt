/*
 * Each getter looks up the package through PackageManager on its own call. A missing package
 * becomes -1, an empty name, 0 or null.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

/** Facts about an installed package; each answers a neutral value when the package is unknown. */
object PackageInfo2 {
    private fun info(context: Context, packageName: String): PackageInfo? =
        try {
            // Flags 0 asks for the basic info only; any failure, such as an unknown name, becomes
            // null.
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            null
        }

    /**
     * Uses the deprecated Int versionCode; -1 marks an unknown package.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context, packageName: String): Int = info(context, packageName)?.versionCode ?: -1

    fun getVersionName(context: Context, packageName: String): String = info(context, packageName)?.versionName ?: ""

    /**
     * Returns the same value as getVersionCode, typed as Any.
     */
    fun getVersion(context: Context, packageName: String): Any = getVersionCode(context, packageName)

    fun getMinSdk(context: Context, packageName: String): Int {
        val appInfo = info(context, packageName)?.applicationInfo ?: return 0
        // minSdkVersion exists only from Android N (API 24), so older systems report 0, the same
        // as an unknown package.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) appInfo.minSdkVersion else 0
    }

    fun getAppLabel(context: Context, packageName: String): String? {
        val appInfo = info(context, packageName)?.applicationInfo ?: return null
        // The label comes from the application info, so a package without its own label still
        // yields text.
        return context.packageManager.getApplicationLabel(appInfo).toString()
    }
}
