/*
 * Copies ad revenue fields into the caller's Bundle and returns that same bundle. When the revenue
 * data or any field is null, an empty string is written instead.
 */
package unnamed

import android.os.Bundle
import com.applovin.exoplayer2.ui.StringFog

object EventBundleUtils {

    @JvmStatic
    fun fillBundle(bundle: Bundle, revenue: AdRevenueData?): Bundle {
        bundle.putString(StringFog.decrypt(""), revenue?.revenue?.toString() ?: "")
        bundle.putString(StringFog.decrypt(""), revenue?.placement ?: "")
        bundle.putString(StringFog.decrypt(""), AdEventTracker.EventDispatcher.classifyNetwork(revenue?.networkName ?: ""))
        bundle.putString(StringFog.decrypt(""), revenue?.networkName ?: "")

        return bundle

    }
}
