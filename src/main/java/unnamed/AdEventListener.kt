package unnamed

class AdEventListener(private val adType:Int): AdListener {

    override fun onLoaded() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.START, adType = adType, msg = ""
        )
    }

    override fun onClicked() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.CLICK, adType = adType, msg = ""
        )
    }

    override fun onClose() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.CLOSE, adType = adType, msg = ""
        )
    }

    override fun onShown() {
        PluginHub.getMainPlugin()?.report(
            AdEventType.SHOWN,  adType = adType, msg = ""
        )
    }

    override fun onLoadFailed(error: EventState) {
        PluginHub.getMainPlugin()?.report(
            AdEventType.REWARD, adType = adType, msg = ""
        )
    }

    override fun onShowFailed(error: EventState) {
    }
}
