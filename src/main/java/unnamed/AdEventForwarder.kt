/*
 * Forwards the video ad callbacks for one ad id to the main plugin as a send call that carries an
 * event type, that ad id and a string payload. When PluginHub returns no main plugin, the event is
 * dropped. onShowFailed forwards nothing.
 */
package unnamed

import org.json.JSONObject

class AdEventForwarder(private val adId: Int) : VideoEventListener {
    override fun onLoadFailed(error: EventState) {
        // The error's label becomes the payload. Every other forwarded callback sends an empty
        // string or a JSON object.
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.ERROR, adId, error.label) }
    }

    override fun onShowFailed(error: EventState) {}

    override fun onClicked() {
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.DESTROY, adId, "") }
    }

    override fun onRewarded(data: AdRevenueData) {
        // This is a JSONObject with no entries, so the payload serializes to an empty object.
        val payload = JSONObject()
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.VIDEO_FAILED, adId, payload.toString()) }
    }

    override fun onVideoEnded() {
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.VIDEO_ENDED, adId, "") }
    }

    override fun onLoaded() {
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.ENDED, adId, "") }
    }

    override fun onClose() {
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.CLOSE, adId, "") }
    }

    override fun onShown() {
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.SHOWN, adId, "") }
    }

    override fun onVideoStarted() {
        PluginHub.getMainPlugin()?.also { it.send(AdEventType.VIDEO_STARTED, adId, "") }
    }
}
