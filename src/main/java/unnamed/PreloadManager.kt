/*
 * Keeps the latest preload request for each placement in a map, where a new request for the same
 * placement replaces the old one.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

/** Keeps the preloads the game asks for, per placement, and gives the device-id code its tag and context. */
object PreloadManager {
    /** One preload request: the ad JSON (if any), its data and how many to keep ready. */
    class Request(val ad: JSONObject?, val adData: JSONObject, val count: Int)

    /**
     * JsBridge writes to it from tasks posted to the main thread.
     */
    val requests = HashMap<Int, Request>()

    fun getTag(): String = "PreloadManager"

    /**
     * Requires a current activity; with none, the !! throws.
     */
    fun getAppContext(): Context = PluginHub.getCurrentActivity()!!.applicationContext

    fun preload(placement: Int, ad: JSONObject?, adData: JSONObject) {
        // A plain preload keeps a count of 1.
        preloadWithCount(placement, ad, adData, 1)
    }

    fun preloadWithCount(placement: Int, ad: JSONObject?, adData: JSONObject, count: Int) {
        requests[placement] = Request(ad, adData, count)
    }
}
