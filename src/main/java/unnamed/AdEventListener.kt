/*
 * Forwards each ad lifecycle callback for one ad id to the main plugin as a report event with an
 * empty message; if PluginHub returns no main plugin, the safe call drops the event.
 */
package unnamed

/**
 * adId is sent as the adType argument on every report, so the receiver sees this id in that field.
 */
class AdEventListener(private val adId:Int): AdListener {

    override fun onLoaded() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.START, adType = adId, msg = ""
        )
    }

    override fun onClicked() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.CLICK, adType = adId, msg = ""
        )
    }

    override fun onClose() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.CLOSE, adType = adId, msg = ""
        )
    }

    override fun onShown() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.SHOWN,  adType = adId, msg = ""
        )
    }

    override fun onLoadFailed(error: EventState) {
        PluginHub.getMainPlugin()?.report(
            AdEventType.REWARD, adType = adId, msg = ""
        )
    }

    override fun onShowFailed(error: EventState) {
    }
}
