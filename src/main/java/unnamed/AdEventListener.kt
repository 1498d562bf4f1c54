package unnamed

class AdEventListener(private val adType:Int): AdListener {

    override fun onAdStart() {
        PluginHub.mainPlugin?.report(
            AdEventType.START, adType = adType, msg = ""
        )
    }

    override fun onAdClick() {
        PluginHub.mainPlugin?.report(
            AdEventType.CLICK, adType = adType, msg = ""
        )
    }

    override fun onClose() {
        PluginHub.mainPlugin?.report(
            AdEventType.CLOSE, adType = adType, msg = ""
        )
    }

    override fun onShown() {
        PluginHub.mainPlugin?.report(
            AdEventType.SHOWN,  adType = adType, msg = ""
        )
    }

    override fun onAdReward(error: AdError) {
        PluginHub.mainPlugin?.report(
            AdEventType.REWARD, adType = adType, msg = ""
        )
    }

    override fun onAdFailed(error: AdError) {
    }
}
