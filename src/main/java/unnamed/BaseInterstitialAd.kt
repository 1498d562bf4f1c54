/*
 * load ignores a call while a load runs or once the ad is ready, and otherwise hands the ad to
 * AdManager.registerAd. show logs the attempt, refuses during cooldown, and otherwise queues
 * showAd through ThreadUtils.runOrPost. create picks the concrete class from AdManager's platform
 * setting.
 */
package unnamed

import android.app.Activity

import com.applovin.exoplayer2.ui.StringFog

abstract class BaseInterstitialAd(activity: Activity, adUnitId: String) :
    BaseAdManager(adUnitId) {
    /**
     * JvmField exposes retryCount to Java subclasses as a plain field; the accessor functions read
     * and write that same field.
     */
    @JvmField protected var retryCount = 0

    fun show(extras: Map<String, Any>?): Boolean {
        setExtras(extras)
        // Visibility is logged only when no show is already pending, so repeated show calls log it
        // once.
        if (!isShowPending) AdEventTracker.logVisibility(this)
        // During cooldown the show counts as capped and false is returned. Otherwise true is
        // returned as soon as showAd is queued, before it has run.
        if (isCoolingDown()) {
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + adUnitId
            )
            AdEventTracker.logEvent(this, EventState.CAPPED)
            return false
        } else {
            AdEventTracker.logCustomEvent(this, extras)
            ThreadUtils.runOrPost(Runnable { showAd(extras) })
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
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adListener)
        listeners.add(adListener)
    }

    fun load() {
        // A load while another runs, or after the ad is ready, is dropped without logging a start.
        if (this.isLoadRunning) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        if (this.isReady) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        logStart()
        // Set before registerAd, so a call made meanwhile is already rejected.
        isLoadRunning = true
        AdManager.registerAd(this)
    }

    companion object {
        fun create(adUnitId: String): BaseInterstitialAd {
            // Throws if AdManager has no current activity.
            val activity: Activity = AdManager.getActivity()!!

            // With the platform unset this returns InterstitialAdController; any set platform
            // gives IronSourceInterstitialAd.
            if (AdManager.isPlatformUnset()) {
                return InterstitialAdController(activity, adUnitId)
            }
            return IronSourceInterstitialAd(activity, adUnitId)
        }
    }
}
