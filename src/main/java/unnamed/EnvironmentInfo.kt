/*
 * Builds a JSON object with two booleans: whether the build properties look like an emulator, and
 * whether a debugger is attached.
 */
package unnamed

import android.os.Build
import android.os.Debug
import org.json.JSONObject

/** Facts about the environment the app runs in. */
object EnvironmentInfo {
    fun collect(): Any {
        val json = JSONObject()
        // Any one of the four build checks is enough to mark the device as an emulator.
        json.put("emulator", Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk"))
        json.put("debugger", Debug.isDebuggerConnected())
        return json
    }
}
