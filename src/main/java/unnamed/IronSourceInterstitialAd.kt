/*
 * Wraps the IronSource LevelPlay interstitial in the app's BaseInterstitialAd. Loading, showing
 * and SDK callbacks update the shared ready and loadRunning flags and report each outcome to the
 * listeners through AdEventTracker. A load registers this object as the SDK's interstitial
 * listener, and failed loads retry with growing delays. Each close or failed show starts a fresh
 * load so that another ad is prepared.
 */
package unnamed

import android.app.Activity
import com.applovin.exoplayer2.ui.StringFog
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class IronSourceInterstitialAd(private val activity: Activity, adUnitId: String) :
    BaseInterstitialAd(activity, adUnitId),
    LevelPlayInterstitialListener {

    override fun getAdType(): String =
        StringFog.decrypt("")

    /**
     * Requires both the flag set in onAdReady and the SDK's own readiness.
     */
    override fun isReadyToShow() = isReady && IronSource.isInterstitialReady()

    override fun loadAd() {
        ThreadUtils.runOrPost {
            initializeAndLoad()
        }
    }

    override fun showAd(params: Map<String, Any>?) {
        // Only the SDK's readiness is checked here; if it is not ready, the call just logs and
        // shows nothing.
        if (IronSource.isInterstitialReady()) {
            DebugLog.debug(StringFog.decrypt(""),
                StringFog.decrypt(""))
            IronSource.showInterstitial()
        } else {
            DebugLog.debug(StringFog.decrypt(""),
                StringFog.decrypt("") + adUnitId)
        }
    }

    private fun initializeAndLoad() {
        // Resetting here means that every loadAd, including those after a close or a failed show,
        // starts the backoff from the shortest delay.
        retryCount = 0
        super.loadAd()
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId)
        // The listener is set on the SDK before each load so that callbacks reach this instance.
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.loadInterstitial()
    }

    override fun onAdReady(adInfo: AdInfo) {
        ready = true
        loadRunning = false
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId)
        AdEventTracker.EventDispatcher.reportLoaded(listeners, this,
            AdRevenueData.Factory.fromAdInfo(adInfo))

        retryCount = 0
    }

    override fun onAdLoadFailed(ironSourceError: IronSourceError) {
        loadRunning = false
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId + " " + ironSourceError)
        AdEventTracker.EventDispatcher.reportLoadFailed(listeners, this,
            EventState(ironSourceError.errorCode, ironSourceError.errorMessage))

        if (retryCount < maxRetries) {
            val delayMs = TimeUnit.SECONDS.toMillis(
                2.0.pow(min(3, retryCount++)).toLong())
            DebugLog.debug(StringFog.decrypt(""),
                StringFog.decrypt("") + delayMs + StringFog.decrypt("") + adUnitId)
            ThreadUtils.postDelayed({
                retryLoad()
            }, delayMs)
        }
    }

    /**
     * Reloads without resetting retryCount or calling super.loadAd, so repeated failures keep
     * lengthening the backoff.
     */
    private fun retryLoad() {
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId)
        IronSource.loadInterstitial()
    }

    override fun onAdOpened(adInfo: AdInfo) {
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId + " " + adInfo)
    }

    override fun onAdShowSucceeded(adInfo: AdInfo) {
        ready = false
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId)
        AdEventTracker.EventDispatcher.reportShown(listeners, this,
            AdRevenueData.Factory.fromAdInfo(adInfo), extras)
        // Counted only on a successful show, not on open or click.
        incrementDailyCount()
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
        ready = false
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId + " " + ironSourceError)
        AdEventTracker.EventDispatcher.reportShowFailed(listeners, this,
            AdRevenueData.Factory.fromAdInfo(adInfo),
            EventState(ironSourceError.errorCode, ironSourceError.errorMessage))
        // A failed show clears ready and starts a new load through loadAd, which also resets the
        // retries.
        loadAd()
    }

    override fun onAdClosed(adInfo: AdInfo) {
        ready = false
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId)
        AdEventTracker.EventDispatcher.reportClose(listeners, this,
            AdRevenueData.Factory.fromAdInfo(adInfo), extras)
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId)
        // Closing uses up the ad, so a new load begins right away.
        loadAd()
    }

    override fun onAdClicked(adInfo: AdInfo) {
        DebugLog.debug(StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId)
        AdEventTracker.EventDispatcher.reportClicked(listeners, this,
            AdRevenueData.Factory.fromAdInfo(adInfo), extras)
    }
}
