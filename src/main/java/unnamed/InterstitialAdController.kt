/*
 * Runs an AppLovin MAX interstitial ad for the base interstitial class and receives its callbacks
 * itself. A load starts in loadAd, which resets the retry count and hands createAndLoad to
 * ThreadUtils.runOrPost; the ad instance is built once and then reused. Each callback updates the
 * inherited isReady, isLoadRunning and retryCount, and reports through AdEventTracker. A failed
 * load is retried with a growing delay, while closing the ad or failing to show it starts a fresh
 * load.
 */
package unnamed

import android.app.Activity
import com.applovin.exoplayer2.ui.StringFog
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class InterstitialAdController(private val activity: Activity, adUnitId: String) : BaseInterstitialAd(activity, adUnitId),
    MaxAdListener {
    private var interstitialAd: MaxInterstitialAd? = null
    private var loadedAd: MaxAd? = null


    override fun getAdType(): String {
        return StringFog.decrypt("")
    }

    /**
     * Both flags must agree: our own isReady and the SDK's readiness for the current instance.
     */
    override fun isReadyToShow(): Boolean = isReady && interstitialAd?.isReady == true

    override fun showAd(data: Map<String, Any>?) {
        if (interstitialAd?.isReady == true) {
            val extra = buildDebugInfo(loadedAd, data, activity)
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + extra + ")")
            // An empty debug string means there is no placement, so the plain showAd overload is
            // used.
            if (extra.isNotEmpty()) {
                interstitialAd?.showAd(extra)
            } else {
                interstitialAd?.showAd()
            }
        } else {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        }
    }

    private fun createAndLoad() {
        super.loadAd()
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // The instance is created only on the first load, and the listener is set again before
        // every load.
        if (interstitialAd == null) {
            interstitialAd = MaxInterstitialAd(adUnitId, AdManager.getSdk(), activity)
        }
        interstitialAd!!.setListener(this)
        interstitialAd!!.loadAd()
    }

    /**
     * Only runs after createAndLoad has created the instance. It skips super.loadAd and leaves
     * retryCount as it is.
     */
    private fun retryLoad() {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        interstitialAd!!.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        isReady = true
        isLoadRunning = false
        loadedAd = ad
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        AdEventTracker.reportLoaded(listeners, this, AdRevenueData.fromMaxAd(ad))
        // Resetting here means the next run of failures starts again at a one-second delay.
        retryCount = 0
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        isLoadRunning = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + this.adUnitId + " " + error)
        AdEventTracker.reportLoadFailed(
            listeners,
            this,
            EventState(error.code, error.message)
        )
        // retryCount is read before it is incremented and is capped at 3 for the exponent. Counts
        // 0, 1, 2 and 3 or more give delays of 1, 2, 4 and 8 seconds, for as long as retryCount
        // stays below maxRetries.
        if (retryCount < maxRetries) {
            val delayMillis: Long =
                TimeUnit.SECONDS.toMillis(2.0.pow(kotlin.math.min(3, retryCount++).toDouble()).toLong())
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + delayMillis + StringFog.decrypt("") + this.adUnitId
            )
            ThreadUtils.postDelayed({ retryLoad() }, delayMillis)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        isReady = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        AdEventTracker.reportShown(listeners, this, AdRevenueData.fromMaxAd(ad), extras)
        incrementDailyCount()
    }

    override fun onAdHidden(ad: MaxAd) {
        isReady = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        AdEventTracker.reportClose(listeners, this, AdRevenueData.fromMaxAd(ad), extras)
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // Starts loading the next ad as soon as this one closes, so one is ready for the next
        // show.
        loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        AdEventTracker.reportClicked(listeners, this, AdRevenueData.fromMaxAd(ad), extras)
    }


    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        isReady = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + error)
        AdEventTracker.reportShowFailed(
            listeners,
            this,
            AdRevenueData.fromMaxAd(ad),
            EventState(error.code, error.message)
        )
        loadAd()
    }

    override fun loadAd() {
        // An explicit load always restarts the backoff sequence from its first step.
        retryCount = 0
        ThreadUtils.runOrPost { createAndLoad() }
    }
}
