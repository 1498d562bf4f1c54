/*
 * Reads the active network from the connectivity service through the deprecated NetworkInfo calls.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager

/** Network state from the connectivity service. */
object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean {
        // A null context or a missing service counts as not connected.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The active network's type name ("WIFI", "MOBILE"...), or "" when offline. */
    @Suppress("DEPRECATION")
    fun getConnectionType(context: Context): Any {
        // A missing connectivity service also gives the empty string.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return ""
        return manager.activeNetworkInfo?.typeName ?: ""
    }
}
