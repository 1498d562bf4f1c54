/*
 * Load results and show events become AdEventTracker reports. A ready ad shows at once if a show
 * was waiting, and hiding the ad or a failed display starts the next load. One MaxRewardedAd is
 * created on the first load and reused, with this object as its listener. Failed loads retry after
 * 1, 2, 4 and then 8 seconds while retries remain.
 */
package unnamed

import android.app.Activity

import com.applovin.exoplayer2.ui.StringFog
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.min
import kotlin.math.pow

/**
 * Rewarded video on AppLovin MAX, the one [ActivityAdBase.create] makes when [AdManager.isPlatformUnset]
 * (the MAX side, as in the banner and native factories); [IronSourceRewardedVideoAd] is its IronSource twin.
 */
class MaxRewardedVideoAd(activity: Activity, adUnitId: String) : ActivityAdBase(activity, adUnitId),
    MaxRewardedAdListener {
    /**
     * Null until the first loadAd, then reused by every later load and retry.
     */
    private var rewardedAd: MaxRewardedAd? = null

    override fun getAdType(): String =
        StringFog.decrypt("")

    /**
     * The local flag turns false when the ad is displayed or fails to display, and the MAX ad must
     * also report ready.
     */
    override fun isReadyToShow(): Boolean {
        return this.isReady && rewardedAd?.isReady == true
    }

    override fun showAd(extras: Map<String, Any>?) {
        // Without a ready ad only a log line results, so listeners are not told.
        if (rewardedAd?.isReady == true) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            rewardedAd?.showAd()
        } else {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        isReady = true
        this.isLoadRunning = false
        // A loaded ad gets fresh reward and close flags and a zeroed retry count, so each ad's
        // reward and close are reported once.
        this.rewardReported = AtomicBoolean(false)
        this.closeReported = AtomicBoolean(false)
        this.retryCount = 0
        AdEventTracker.reportLoaded(listeners, this, AdRevenueData.fromMaxAd(ad))
        // A show that was asked for before the load finished runs now, with the stored extras.
        if (isShowPending) {
            showNow(extras)
        }
    }

    override fun onAdLoadFailed(unitId: String?, error: MaxError) {
        val generalAdError = EventState(error.code, error.message)
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + generalAdError)
        this.isLoadRunning = false
        AdEventTracker.reportLoadFailed(listeners, this, generalAdError)
        // Same back-off as the IronSource ad: retryCount 0, 1, 2, 3 gives 1, 2, 4, 8 seconds, and
        // it stays at 8 seconds after that.
        if (this.retryCount < maxRetries) {
            val delay: Long = TimeUnit.SECONDS.toMillis(
                2.0.pow(min(3.0, this.retryCount++.toDouble())).toLong()
            )
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + delay + StringFog.decrypt("") + adUnitId)
            // The retry reloads the existing MAX ad directly, skipping loadAd and super.loadAd; if
            // the ad is null, nothing runs.
            ThreadUtils.postDelayed({ rewardedAd?.loadAd() }, delay)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        isReady = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        loadingDialog?.dismissAsSuccess()
        AdEventTracker.reportShown(listeners, this, AdRevenueData.fromMaxAd(ad), extras)
        // Every listener must implement VideoEventListener, because each one is cast without a
        // check.
        for (listener in listeners) {
            (listener as VideoEventListener).onVideoStarted()
        }
    }

    override fun onAdHidden(ad: MaxAd) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // The close is reported before the next load starts.
        reportClose(AdRevenueData.fromMaxAd(ad))
        loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        AdEventTracker.reportClicked(listeners, this, AdRevenueData.fromMaxAd(ad), extras)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        val generalAdError = EventState(error.code, error.message)
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + generalAdError)
        this.isReady = false
        loadingDialog?.dismissWithError(generalAdError.label)
        AdEventTracker.reportShowFailed(listeners, this, AdRevenueData.fromMaxAd(ad), generalAdError)
        loadAd()
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        reportReward(AdRevenueData.fromMaxAd(ad))
    }

    /**
     * Nothing to do here: the video start is already announced in onAdDisplayed.
     */
    override fun onRewardedVideoStarted(ad: MaxAd) {}

    override fun onRewardedVideoCompleted(ad: MaxAd) {}

    override fun loadAd() {
        ThreadUtils.runOrPost {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            super.loadAd()
            // Created only once per object, using the SDK instance from AdManager and this ad's
            // activity.
            if (rewardedAd == null) {
                rewardedAd = MaxRewardedAd.getInstance(adUnitId, AdManager.getSdk(), activity)
            }
            // The listener is set on every load, before loading, so the callbacks reach this
            // object.
            rewardedAd!!.setListener(this)
            rewardedAd!!.loadAd()
        }
    }
}
