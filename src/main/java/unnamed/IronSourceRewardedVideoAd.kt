/*
 * Drives an IronSource LevelPlay rewarded video in manual-load mode for ActivityAdBase, turning
 * SDK callbacks into AdEventTracker reports and state changes. loadAd registers this object as the
 * SDK listener and then either replays an available video as ready or requests a new one.
 * onAdReady marks the video ready and shows it if a show was waiting. Opening the video clears
 * readiness, and closing it or a failed show starts the next load. readyNotified keeps one ready
 * video from being reported as loaded twice between loads, and failed loads retry with growing
 * delays.
 */
package unnamed

import android.app.Activity

import com.applovin.exoplayer2.ui.StringFog
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.min
import kotlin.math.pow

/**
 * The ready, retry, reward and listener state comes from ActivityAdBase, and this object also
 * serves as its own SDK listener.
 */
class IronSourceRewardedVideoAd(activity: Activity, adUnitId: String) : ActivityAdBase(activity, adUnitId),
    LevelPlayRewardedVideoManualListener {
    override fun getAdType(): String =
        StringFog.decrypt("")
    /**
     * Set once a ready video has been reported; cleared when a load starts or a video closes.
     */
    private val readyNotified = AtomicBoolean(false)
    /**
     * Info of the last ready video, handed back to onAdReady when loadAd finds a video already
     * available.
     */
    private var adInfo: AdInfo? = null
    private var isLoading = false

    /**
     * The local flag alone is not enough: it stays true until the video opens or fails to show,
     * while the SDK may already report no video.
     */
    override fun isReadyToShow(): Boolean {
        return this.isReady && IronSource.isRewardedVideoAvailable()
    }

    override fun showAd(data: Map<String, Any>?) {
        // Without an available video only a log line results, so no listener hears of the missed
        // show.
        if (IronSource.isRewardedVideoAvailable()) {
            DebugLog.debug(
                StringFog.decrypt(""),
                "[" + adUnitId + StringFog.decrypt("")
            )
            IronSource.showRewardedVideo()
        } else {
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + adUnitId
            )
        }
    }

    // LevelPlayRewardedVideoManualListener implementations
    override fun onAdClicked(placement: Placement, info: AdInfo) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + adInfo)
        val revenueData = AdRevenueData.fromAdInfo(info)
        AdEventTracker.reportClicked(
            listeners, this, revenueData, extras
        )
        // adNetwork may be null, and then the check fails. When the network matches and a reward
        // was already granted, the click also ends the ad by reporting the close here.
        if (info.adNetwork?.contains(StringFog.decrypt(""), ignoreCase = true) == true && rewardReported.get()) {
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            reportClose(revenueData)
        }
    }

    override fun onAdClosed(info: AdInfo) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // Clearing the flag lets the next ready video be reported as loaded.
        readyNotified.set(false)
        reportClose(AdRevenueData.fromAdInfo(info))
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // The next load starts right after the close so that another video gets ready.
        loadAd()
    }

    override fun onAdLoadFailed(error: IronSourceError) {
        val generalAdError = EventState(error.errorCode, error.errorMessage)
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId + " " + generalAdError
        )
        this.isLoadRunning = false
        AdEventTracker.reportLoadFailed(listeners, this, generalAdError)
        // retryCount counts failed loads since the last ready video; onAdReady resets it to 0.
        if (this.retryCount < maxRetries) {
            // retryCount++ supplies the old value, so the delay is 2 to the power min(3, count)
            // seconds: 1, 2, 4, 8, then 8 again for later retries.
            val delay: Long = TimeUnit.SECONDS.toMillis(
                2.0.pow(min(3.0, this.retryCount++.toDouble())).toLong()
            )
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + delay + StringFog.decrypt("") + adUnitId
            )
            // The retry calls IronSource directly instead of loadAd, so it skips super.loadAd, the
            // listener registration and the flag resets.
            ThreadUtils.postDelayed({
                DebugLog.debug(
                    StringFog.decrypt(""),
                    StringFog.decrypt("") + adUnitId
                )
                IronSource.loadRewardedVideo()
            }, delay)
        }
    }

    override fun onAdOpened(info: AdInfo) {
        // Cleared first, so isReadyToShow is false while the video plays.
        isReady = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        loadingDialog?.dismissAsSuccess()
        AdEventTracker.reportShown(
            listeners, this, AdRevenueData.fromAdInfo(info), extras
        )
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // Every listener must implement VideoEventListener, because each one is cast without a
        // check.
        for (listener in listeners) {
            (listener as VideoEventListener).onVideoStarted()
        }
    }

    override fun onAdReady(info: AdInfo?) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // info is null when loadAd replays an available video before any ready callback has stored
        // one.
        adInfo = info
        isReady = true
        this.isLoadRunning = false
        // A fresh reward flag for each ready video, so a reward from the last video does not count
        // for this one in onAdClicked.
        this.rewardReported = AtomicBoolean(false)
        this.retryCount = 0
        // Report the load only once until the next load starts
        if (!readyNotified.get()) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            AdEventTracker.reportLoaded(
                listeners, this, AdRevenueData.fromAdInfo(info)
            )
            readyNotified.set(true)
            // A show that was asked for before the video was ready runs now, with the stored
            // extras.
            if (isShowPending) {
                showNow(extras)
            }
        }
    }

    override fun onAdRewarded(placement: Placement, info: AdInfo) {
        reportReward(AdRevenueData.fromAdInfo(info))
    }

    override fun onAdShowFailed(error: IronSourceError, info: AdInfo) {
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId + " " + error + " "
        )
        val generalAdError = EventState(error.errorCode, error.errorMessage)
        // The failed video no longer counts as ready; the loadAd at the end requests a new one.
        this.isReady = false
        loadingDialog?.dismissWithError(generalAdError.label)
        AdEventTracker.reportShowFailed(
            listeners, this, AdRevenueData.fromAdInfo(info), generalAdError
        )
        loadAd()
    }

    override fun loadAd() {
        ThreadUtils.runOrPost {
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + Thread.currentThread().name + StringFog.decrypt("") + adUnitId
            )
            // The base load runs first, and the local flags are then reset before the SDK can call
            // back.
            super.loadAd()
            this@IronSourceRewardedVideoAd.isLoading = false
            // Cleared before the SDK calls back, so this load's ready callback is reported.
            this@IronSourceRewardedVideoAd.readyNotified.set(false)
            // Registered on every load, so the SDK's single listener slot points at this object
            // when the callbacks arrive.
            IronSource.setLevelPlayRewardedVideoManualListener(this@IronSourceRewardedVideoAd)
            // An already available video is treated as a fresh ready event instead of loading
            // another one.
            if (IronSource.isRewardedVideoAvailable()) {
                DebugLog.debug(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
                onAdReady(adInfo)
            } else {
                IronSource.loadRewardedVideo()
            }
        }
    }
}
