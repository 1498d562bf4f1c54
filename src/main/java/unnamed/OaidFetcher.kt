/*
 * Delegates to Adjust.getGoogleAdId, so the callback always receives a non-null String.
 */
package unnamed

import android.content.Context
import com.adjust.sdk.Adjust

/** Reads the device's advertising id (through the Adjust SDK) off the main thread and hands it over ("" if none). */
object OaidFetcher {
    fun fetch(context: Context, callback: (String) -> Unit) {
        Adjust.getGoogleAdId(context) { id -> callback(id ?: "") }
    }
}
