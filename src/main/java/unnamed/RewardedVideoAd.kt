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

class RewardedVideoAd(activity: Activity, adUnitId: String) : BaseRewardedVideo(activity, adUnitId),
    LevelPlayRewardedVideoManualListener {
    override val providerName: String
        get() = StringFog.decrypt("")
    private val readyNotified = AtomicBoolean(false)
    private var adInfo: AdInfo? = null
    private var isLoading = false

    override fun showIfReady(): Boolean {
        return this.isRewarded && IronSource.isRewardedVideoAvailable()
    }

    override fun showAd(data: Map<String, Any>?) {
        if (IronSource.isRewardedVideoAvailable()) {
            Logger.debug(
                StringFog.decrypt(""),
                "[" + adUnitId + StringFog.decrypt("")
            )
            IronSource.showRewardedVideo()
        } else {
            Logger.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + adUnitId
            )
        }
    }

    // LevelPlayRewardedVideoManualListener implementations
    override fun onAdClicked(placement: Placement, info: AdInfo) {
        Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + adInfo)
        val revenueData = AdRevenueData.fromAdInfo(info)
        AdEventReporter.reportStart(
            listeners, this, revenueData, extras
        )
        if (info.adNetwork?.contains(StringFog.decrypt(""), ignoreCase = true) == true && loadInProgress.get()) {
            Logger.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            reportRevenue(revenueData)
        }
    }

    override fun onAdClosed(info: AdInfo) {
        Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        readyNotified.set(false)
        reportRevenue(AdRevenueData.fromAdInfo(info))
        Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        loadAd()
    }

    override fun onAdLoadFailed(error: IronSourceError) {
        val generalAdError = AdError(error.errorCode, error.errorMessage)
        Logger.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId + " " + generalAdError
        )
        this.isLoaded = false
        AdEventReporter.reportClick(listeners, this, generalAdError)
        if (this.loadState < maxRetries) {
            val delay: Long = TimeUnit.SECONDS.toMillis(
                2.0.pow(min(3.0, this.loadState++.toDouble())).toLong()
            )
            Logger.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + delay + StringFog.decrypt("") + adUnitId
            )
            Dispatcher.postDelayed({
                Logger.debug(
                    StringFog.decrypt(""),
                    StringFog.decrypt("") + adUnitId
                )
                IronSource.loadRewardedVideo()
            }, delay)
        }
    }

    override fun onAdOpened(info: AdInfo) {
        isRewarded = false
        Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        listener?.dismissAsSuccess()
        AdEventReporter.reportShown(
            listeners, this, AdRevenueData.fromAdInfo(info), extras
        )
        Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        for (listeners in listeners) {
            (listeners as PendingItem).onVideoStarted()
        }
    }

    override fun onAdReady(info: AdInfo?) {
        Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        adInfo = info
        isRewarded = true
        this.isLoaded = false
        this.loadInProgress = AtomicBoolean(false)
        this.loadState = 0
        // Report the load only once until the next load starts
        if (!readyNotified.get()) {
            Logger.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            AdEventReporter.logDetailedEvent(
                listeners, this, AdRevenueData.fromAdInfo(info)
            )
            readyNotified.set(true)
            if (isPendingReload) {
                showNow(extras)
            }
        }
    }

    override fun onAdRewarded(placement: Placement, info: AdInfo) {
        superLoadAd(AdRevenueData.fromAdInfo(info))
    }

    override fun onAdShowFailed(error: IronSourceError, info: AdInfo) {
        Logger.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("") + adUnitId + " " + error + " "
        )
        val generalAdError = AdError(error.errorCode, error.errorMessage)
        this.isRewarded = false
        listener?.dismissWithError(generalAdError.label)
        AdEventReporter.logAndNotify(
            listeners, this, AdRevenueData.fromAdInfo(info), generalAdError
        )
        loadAd()
    }

    override fun loadAd() {
        Dispatcher.runOrPost {
            Logger.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + Thread.currentThread().name + StringFog.decrypt("") + adUnitId
            )
            super.loadAd()
            this@RewardedVideoAd.isLoading = false
            this@RewardedVideoAd.readyNotified.set(false)
            IronSource.setLevelPlayRewardedVideoManualListener(this@RewardedVideoAd)
            if (IronSource.isRewardedVideoAvailable()) {
                Logger.debug(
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
