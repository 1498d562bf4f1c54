/*
 * Hands back whatever DeviceInfo.getDeviceId returns, null included.
 */
package unnamed

import android.content.Context

object UnnamedUtils {
    /** The id the ad SDK knows this user by: the device id. */
    fun getUserIdentifier(context: Context): String? = DeviceInfo.getDeviceId(context)
}
