package unnamed

import org.json.JSONObject

class AdEventForwarder(private val adId: Int) : VideoEventListener {
    override fun onError(error: EventState) {
        PluginHub.mainPlugin?.also { it.send(AdEventType.ERROR, adId, error.label) }
    }

    override fun onFailedToDisplay(error: EventState) {}

    override fun onDestroy() {
        PluginHub.mainPlugin?.also { it.send(AdEventType.DESTROY, adId, "") }
    }

    override fun onVideoFailed(data: AdRevenueData) {
        val payload = JSONObject()
        PluginHub.mainPlugin?.also { it.send(AdEventType.VIDEO_FAILED, adId, payload.toString()) }
    }

    override fun onVideoEnded() {
        PluginHub.mainPlugin?.also { it.send(AdEventType.VIDEO_ENDED, adId, "") }
    }

    override fun onEnded() {
        PluginHub.mainPlugin?.also { it.send(AdEventType.ENDED, adId, "") }
    }

    override fun onClose() {
        PluginHub.mainPlugin?.also { it.send(AdEventType.CLOSE, adId, "") }
    }

    override fun onShown() {
        PluginHub.mainPlugin?.also { it.send(AdEventType.SHOWN, adId, "") }
    }

    override fun onVideoStarted() {
        PluginHub.mainPlugin?.also { it.send(AdEventType.VIDEO_STARTED, adId, "") }
    }
}
