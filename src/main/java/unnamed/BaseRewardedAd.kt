package unnamed

import android.app.Activity

import com.applovin.exoplayer2.ui.StringFog

abstract class BaseRewardedAd(activity: Activity, adUnitId: String) :
    AdBase(adUnitId) {
    private var retryCount = 0

    fun show(extras: Map<String, Any>?): Boolean {
        updateExtras(extras)
        if (!isPendingReload) AdEventReporter.logVisibility(this)
        if (isCoolingDown) {
            Logger.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + adUnitId
            )
            AdEventReporter.logEvent(this, AdError.three)
            return false
        } else {
            AdEventReporter.logCustomEvent(this, extras)
            Dispatcher.runOrPost(Runnable { showAd(extras) })
        }
        return true
    }

    protected fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    protected fun getRetryCount(): Int {
        return retryCount
    }

    /**
     * Registers a listener for the results of this ad.
     *
     * @param adListener the listener to add
     */
    fun addListener(adListener: AdListener) {
        Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adListener)
        listeners.add(adListener)
    }

    fun load() {
        if (this.isLoaded) {
            Logger.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        if (this.isRewarded) {
            Logger.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        logStart()
        isLoaded = true
        AdManager.registerAd(this)
    }

    companion object {
        fun create(adUnitId: String): BaseRewardedAd {
            val activity: Activity = AdManager.activity!!

            if (AdManager.isPlatformUnset) {
                return RewardedVideoAdImpl(activity, adUnitId)
            }
            return RewardedVideoAdFallback(activity, adUnitId)
        }
    }
}
