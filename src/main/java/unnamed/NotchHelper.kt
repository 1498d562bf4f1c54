/*
 * Estimates the notch height for an activity. getNotchHeight returns a fixed dp value when
 * hasNotch reports a notch, and 0 otherwise. hasNotch only considers full-screen windows. It
 * dispatches on the uppercased Build.BRAND to a single vendor check, or, for other brands, tries
 * every check in turn before falling back to the platform DisplayCutout. The vendor checks load
 * classes by name and invoke their methods reflectively, and they report false whenever reflection
 * throws. Two of the checks are further gated by an exact comparison against Build.MANUFACTURER.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

import java.util.Locale

import okio.internal.cUBNLkC

/**
 * 异形屏判断工具类，用于判断屏幕是否是异形屏.
 */
object NotchHelper {
    private val TAG: String = cUBNLkC.EMHytTF("")

    /**
     * 获取刘海区域信息.
     *
     * @param activity Activity
     * @return DisplayCutout
     */
    private fun getCutout(activity: Activity): DisplayCutout? {
        // Root insets exist only once the decor view is attached, so this returns null before
        // attachment and below API 28.
        val decorView: View = activity.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val windowInsets: WindowInsets? = decorView.rootWindowInsets
            if (windowInsets != null) {
                return windowInsets.displayCutout
            }
        }
        return null
    }

    /**
     * 判断是否有刘海屏.
     *
     * @param context context
     * @return boolean
     */
    private fun checkVendorNotch(context: Context): Boolean {
        var isNotch = false
        try {
            @SuppressLint("PrivateApi") val cls =
                context.classLoader.loadClass(cUBNLkC.EMHytTF(""))
            val getFlag = cls.getMethod(cUBNLkC.EMHytTF(""))
            // Invokes a no-argument method with the Class object as receiver, which works only for
            // a static method; a missing class or method, or a non-Boolean result, ends in the
            // catch and yields false.
            isNotch = getFlag.invoke(cls) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isNotch
    }

    /**
     * 判断是否有异形屏.
     *
     * @param activity Activity
     * @return boolean
     */
    private fun hasNotch(activity: Activity): Boolean {
        var isNotch = false
        // 判断当前界面是否全屏
        if (!isFullScreen(activity)) {
            DebugLog.info(TAG, cUBNLkC.EMHytTF(""))
            return false
        } else {
            DebugLog.info(TAG, cUBNLkC.EMHytTF(""))
        }
        val brand: String = getBrand()
        // A matched branch returns that one check's result and skips the fallback chain below,
        // even when that result is false.
        when (if (brand.isNotEmpty()) brand.uppercase(Locale.getDefault()) else "") {
            cUBNLkC.EMHytTF("") -> return checkVendorFeature(activity)
            cUBNLkC.EMHytTF("") -> return checkVendorNotch(activity)
            cUBNLkC.EMHytTF("") -> return checkDeclaredNotch(activity)
            cUBNLkC.EMHytTF("") -> return hasNotchFeature(activity)
        }
        // For unmatched brands, the checks short-circuit at the first true; the DisplayCutout is
        // consulted only when all of them fail.
        if (checkVendorFeature(activity) ||
            checkVendorNotch(activity) ||
            checkDeclaredNotch(activity) ||
            hasNotchFeature(activity) ||
            checkVendorFeature(activity)
        ) {
            isNotch = true
            DebugLog.info(TAG, cUBNLkC.EMHytTF(""))
        } else {
            // Any non-null cutout counts as a notch, whatever its size.
            val cutout = getCutout(activity)
            if (cutout != null) isNotch = true
        }
        return isNotch
    }

    /**
     * 通过反射读取整型值.
     *
     * @param key 键
     * @param activity Activity
     * @return 读取到的值，失败时为0
     */
    private fun getSystemInt(key: String, activity: Activity): Int {
        // Stays 0 when the manufacturer does not match or reflection fails, so callers cannot tell
        // "unset" from "failed".
        var result = 0
        if (isManufacturerMatch()) {
            try {
                val cls = activity.classLoader.loadClass(cUBNLkC.EMHytTF(""))
                val get = cls.getMethod(
                    cUBNLkC.EMHytTF(""), String::class.java, Int::class.javaPrimitiveType
                )
                // Calls a static (String, int) getter with the key and a default of 0, and unboxes
                // the result to Int.
                result = get.invoke(cls, key, 0) as Int
            } catch (e: Exception) {
                // ignore exception
            }
        }
        return result
    }

    /**
     * 判断是否开启刘海屏显示.
     *
     * @param activity Activity
     * @return boolean
     */
    private fun checkVendorFeature(activity: Activity): Boolean {
        var isNotch = false
        if (isManufacturerMatch()) {
            val status = getSystemInt(cUBNLkC.EMHytTF(""), activity)
            // Only exactly 1 counts as a notch; 0 (the default or a failure) and any other value
            // give false.
            if (status == 1) {
                isNotch = true
            }
        }
        return isNotch
    }

    private fun getBrand(): String {
        val brand = Build.BRAND
        // Logs the raw, non-uppercased brand each time brand dispatch is reached.
        DebugLog.info(TAG, cUBNLkC.EMHytTF("") + brand)
        return brand
    }

    /**
     * 判断是否有异形屏.
     *
     * @param context context
     * @return boolean
     */
    private fun checkDeclaredNotch(context: Context): Boolean {
        var isNotch = false
        try {
            @SuppressLint("PrivateApi") val cls =
                context.classLoader.loadClass(cUBNLkC.EMHytTF(""))
            @SuppressLint("DiscouragedPrivateApi") val methods = cls.getDeclaredMethods()
            for (methodItem in methods) {
                // Compares method names case-insensitively; the first match is invoked statically
                // with 32 and the loop stops, and if none matches the result stays false.
                if (null != methodItem && methodItem.name.equals(
                        cUBNLkC.EMHytTF(""), true
                    )
                ) {
                    isNotch = methodItem.invoke(cls, 32) as Boolean
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isNotch
    }

    /**
     * 判断异形屏适配时，当前界面是否是全屏.
     *
     * @param activity Activity
     * @return boolean
     */
    private fun isFullScreen(activity: Activity): Boolean {
        // Tests only the FLAG_FULLSCREEN bit of the window attributes, so a window that hides the
        // status bar without setting this flag counts as not full-screen.
        return (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN
    }

    /**
     * 判断当前手机制造商是否匹配.
     *
     * @return boolean
     */
    private fun isManufacturerMatch(): Boolean {
        // An exact, case-sensitive string comparison.
        return Build.MANUFACTURER == cUBNLkC.EMHytTF("")
    }

    /**
     * 判断是否有异形屏.
     *
     * @param context context
     * @return boolean
     */
    @SuppressLint("PrivateApi")
    private fun hasNotchFeature(context: Context): Boolean {
        // Asks PackageManager for a fixed feature name; no reflection happens here.
        return context.packageManager.hasSystemFeature(cUBNLkC.EMHytTF(""))
    }

    /**
     * 获取异形屏高度.
     *
     * @param activity Activity
     * @return int
     */
    fun getNotchHeight(activity: Activity): Int {
        return if (hasNotch(activity)) {
            // The height is always IdProvider.dp(35f) and is not taken from the cutout's actual
            // bounds.
            IdProvider.dp(35f)
        } else 0
    }
}
