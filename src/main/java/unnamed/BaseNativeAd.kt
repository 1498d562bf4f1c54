/*
 * load stores the container and layout and registers the ad with AdManager. show needs a ready ad
 * and queues showAd. create builds a NativeAdController only when no ad platform is set, and
 * returns null otherwise.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import com.applovin.exoplayer2.ui.StringFog

abstract class BaseNativeAd(val activity: Activity, adUnitId: String) : BaseAdManager(adUnitId) {
    /**
     * Null until load runs; the private setters mean only load changes container and layoutId.
     */
    protected var container: ViewGroup? = null
        private set
    protected var layoutId = 0
        private set

    override fun getAdType(): String =
        StringFog.decrypt("")

    fun show(extras: Map<String, Any>?): Boolean {
        // Unlike the interstitial show there is no cooldown check. An unready ad is refused with
        // only a debug line, and nothing reaches AdEventTracker.
        if (!isReady) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            return false
        }
        setExtras(extras)
        // Visibility is logged only when no show is already pending.
        if (!isShowPending) {
            AdEventTracker.EventDispatcher.logVisibility(this)
        }
        AdEventTracker.EventDispatcher.logCustomEvent(this, extras)
        ThreadUtils.runOrPost {
            showAd(extras)
        }
        return true
    }

    fun addListener(listener: AdListener) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + listener)
        listeners.add(listener)
    }

    fun load(container: ViewGroup?, layoutId: Int) {
        // Repeated or redundant loads return before container and layoutId are touched, so the
        // values from the first load are kept.
        if (isLoadRunning) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        if (isReady) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        logStart()
        isLoadRunning = true
        this.layoutId = layoutId
        // Stored before registerAd, so they are already in place when the ad is registered.
        this.container = container
        AdManager.registerAd(this)
    }

    companion object {
        fun create(adUnitId: String): BaseNativeAd? {
            val helper = AdManager
            // Throws if AdManager has no current activity, even in the case where the platform
            // check then returns null.
            val activity = helper.getActivity()!!
            var pic: BaseNativeAd? = null
            // With a platform set, an error is logged and null is returned, so callers must handle
            // null.
            if (!helper.isPlatformUnset()) {
                DebugLog.errorMessage(StringFog.decrypt(""), StringFog.decrypt(""))
                return pic
            }
            pic = NativeAdController(activity, adUnitId)
            return pic
        }
    }
}
