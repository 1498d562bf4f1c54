/*
 * An EventSink that reacts to two kinds of input. A message from the matching source is parsed on
 * the main thread into a PreloadManager request. A call whose source matches the cache constant
 * sets the ReportSender endpoint. Parse errors are printed and logged, never thrown to the caller.
 */
package unnamed

import android.os.Handler
import android.os.Looper

import okhttp3.internal.cache.tpPyu

import org.json.JSONObject

class JsBridge : EventSink {

    override fun onMessage(source: String, count: Int, flag: Boolean, payload: String?) {
        // Sources are compared ignoring case, and messages from any other source are dropped.
        if (MESSAGE_EVENT.equals(source, ignoreCase = true)) {
            // Posted to the main looper, so parsing happens later on the main thread and its
            // exceptions never reach the caller.
            Handler(Looper.getMainLooper()).post {
                try {
                    handleJsonMessage(payload,count)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.logError(AdEventType.ERROR, e.message)
                }
            }
        }
    }

    override fun dispatchCall(
        source: String?,
        tag: Int,
        flag: Boolean,
        command: String?,
        extra: Any?
    ) {
        // Every call is posted, but handleCacheCommand ignores sources other than the cache
        // constant; a null command stores an empty endpoint.
        Handler(Looper.getMainLooper()).post {
            handleCacheCommand(source,command)
        }
    }

    companion object {
        private val MESSAGE_EVENT = tpPyu.qQwEo("")
        private val BRIDGE_TAG = tpPyu.qQwEo("")
        private val CACHE_EVENT = tpPyu.qQwEo("")
        fun getBridgeTag() = BRIDGE_TAG

        private fun handleJsonMessage(raw: String?,count: Int) {
            // A null or malformed payload throws here, and the catch in onMessage logs it.
            val json = JSONObject(raw)
            // placement defaults to -1 when the key is missing.
            val placement = json.optInt(tpPyu.qQwEo(""), -1)
            val data = json.optString(tpPyu.qQwEo(""))
            // The ad object is parsed only when the data text starts with the expected prefix;
            // otherwise it stays null.
            val ad = data.takeIf { it.startsWith(tpPyu.qQwEo("")) }?.let { JSONObject(it) }
            // This value must be JSON text: a missing key yields an empty string, which throws.
            val adData = JSONObject(json.optString(tpPyu.qQwEo("")))
            // A count of 0 or below becomes a single preload; a count above 0 is kept as given.
            when {
                count <= 0 -> PreloadManager.preload(placement, ad, adData)
                else -> {
                    PreloadManager.preloadWithCount(placement, ad, adData,count)
                }
            }
        }

        private fun handleCacheCommand(source: String?, command: String?) {
            if (CACHE_EVENT.equals(source, true)) {
                ReportSender.setEndpoint(command)
            }
        }
    }
}
