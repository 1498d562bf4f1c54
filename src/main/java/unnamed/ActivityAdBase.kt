/*
 * Manages a rewarded video ad tied to an Activity. The factory builds a Max or IronSource subclass
 * depending on AdManager.isPlatformUnset(). load registers the ad with AdManager unless a load is
 * running or the ad is ready. showNow passes the display to showAd through ThreadUtils.runOrPost.
 * loadAndShow opens a loading dialog, sets showPending, then shows or loads, and a later ready
 * load with showPending still set shows the ad. AtomicBoolean flags let each reward and close
 * report pass only once until the flag is replaced.
 */
package unnamed

import android.app.Activity
import com.applovin.exoplayer2.ui.StringFog
import java.util.concurrent.atomic.AtomicBoolean

abstract class ActivityAdBase(
    val activity: Activity,
    adUnitId: String
) : BaseAdManager(adUnitId) {

    protected var rewardReported = AtomicBoolean(false)

    protected var retryCount: Int = 0
    protected var closeReported = AtomicBoolean(false)

    companion object Factory {
        fun create(adUnitId: String): ActivityAdBase {
            // The !! throws a NullPointerException if AdManager has no current activity.
            val activity = AdManager.getActivity()!!
            return if (AdManager.isPlatformUnset()) {
                MaxRewardedVideoAd(activity, adUnitId)
            } else {
                IronSourceRewardedVideoAd(activity, adUnitId)
            }
        }

        private fun invokeDeferred(adManager: ActivityAdBase, params: Map<String, Any>?) {
            adManager.showAd(params)
        }
    }

    protected fun reportClose(data: AdRevenueData?) {
        if (closeReported.compareAndSet(false, true)) {
            ready = false
            loadingDialog?.dismissAsSuccess()
            // A fresh reward flag lets the next showing report its reward again.
            rewardReported = AtomicBoolean(false)
            AdEventTracker.reportClose(listeners, this, data, extras)
        }
    }

    fun load(params: Map<String, Any>? = null) {
        if (isLoadRunning) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        if (isReady) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            // A ready ad that loadAndShow is still waiting for is shown at once instead of being
            // loaded again.
            if (showPending) showNow(params)
            return
        }
        logStart()
        loadRunning = true
        AdManager.registerAd(this)
    }

    fun showNow(params: Map<String, Any>?): Boolean {
        extras = params
        // loadAndShow has already logged visibility before setting showPending, so it is logged
        // here only for direct calls.
        if (!showPending) AdEventTracker.logVisibility(this)
        AdEventTracker.logCustomEvent(this, extras)
        // Once this is cleared, a dismiss with reason 0 no longer counts as a failed load.
        showPending = false
        ThreadUtils.runOrPost {
            invokeDeferred(this, params)
        }
        return true
    }

    protected fun reportReward(data: AdRevenueData?) {
        if (rewardReported.compareAndSet(false, true)) {
            AdEventTracker.reportReward(listeners, this, data, extras)
        }
    }

    fun addListener(listener: VideoEventListener) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + listener)
        listeners.add(listener)
    }

    fun loadAndShow(activity: Activity, params: Map<String, Any>?) {
        AdEventTracker.logVisibility(this)
        // The dialog and its listener are built once per instance and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity)
            loadingDialog?.setListener(object : LoadingDialog.DismissListener {
                override fun onDismiss(reason: Int) {
                    // A dismiss with reason 0 while a show is still pending is logged and reported
                    // to listeners as a failed load.
                    if (reason == 0 && showPending) {
                        AdEventTracker.logEvent(
                            this@ActivityAdBase,
                            EventState.LOADING_DISMISSED
                        )
                        AdEventTracker.reportLoadFailed(
                            listeners,
                            this@ActivityAdBase,
                            EventState.LOADING_DISMISSED
                        )
                    }
                    showPending = false
                }
            })
        }
        loadingDialog!!.showLoading()
        showPending = true
        extras = params
        if (isReady) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            showNow(params)
        } else {
            load(params)
        }
    }
}
