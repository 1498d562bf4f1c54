package unnamed

import android.app.Activity
import com.applovin.exoplayer2.ui.StringFog
import java.util.concurrent.atomic.AtomicBoolean

abstract class ActivityAdBase(
    val activity: Activity,
    s: String
) : BaseAdManager(s) {

    protected var loadInProgress = AtomicBoolean(false)
        private set

    protected var loadState: Int = 0
    protected var showInProgress = AtomicBoolean(false)

    companion object Factory {
        fun create(adUnitId: String): ActivityAdBase {
            val activity = AdRegistry.activity!!
            return if (AdRegistry.isPlatformUnset()) {
                IronSourceRewardedAd(activity, adUnitId)
            } else {
                RewardedVideoAd(activity, adUnitId)
            }
        }

        private fun invokeDeferred(adManager: ActivityAdBase, params: Map<String, Any>?) {
            adManager.notifyAdReady(params)
        }
    }

    protected fun showAd(data: AdRevenueData) {
        if (showInProgress.compareAndSet(false, true)) {
            rewarded = false
            listener?.dismissAsSuccess()
            loadInProgress = AtomicBoolean(false)
            EventDispatcher.reportClose(listeners, this, data, extras)
        }
    }

    fun show(params: Map<String, Any>? = null) {
        if (isLoaded()) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        if (isRewarded) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            if (pendingReload) showNow(params)
            return
        }
        logStart()
        loaded = true
        AdRegistry.registerAd(this)
    }

    fun showNow(params: Map<String, Any>?): Boolean {
        extras = params
        if (!pendingReload) EventDispatcher.logVisibility(this)
        EventDispatcher.logCustomEvent(this, extras)
        pendingReload = false
        runOrPost {
            invokeDeferred(this, params)
        }
        return true
    }

    protected fun loadAd(data: AdRevenueData) {
        if (loadInProgress.compareAndSet(false, true)) {
            listeners
            EventDispatcher.reportReward(listeners, this, data, extras)
        }
    }

    fun addItem(item: VideoEventListener) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + item)
        listeners.add(item)
    }

    fun loadAndShow(activity: Activity, params: Map<String, Any>?) {
        EventDispatcher.logVisibility(this)
        if (listener == null) {
            listener = AdLoadingDialog.create(activity)
            listener?.setDismissListener(object : AdLoadingDialog.DismissListener {
                override fun onDismiss(reason: Int) {
                    if (reason == 0 && pendingReload) {
                        EventDispatcher.logEvent(
                            this@ActivityAdBase,
                            AdStatus.zero
                        )
                        EventDispatcher.reportClick(
                            listeners,
                            this@ActivityAdBase,
                            AdStatus.zero
                        )
                    }
                    pendingReload = false
                }
            })
        }
        listener!!.showLoading()
        pendingReload = true
        extras = params
        if (isRewarded) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            showNow(params)
        } else {
            show(params)
        }
    }
}
