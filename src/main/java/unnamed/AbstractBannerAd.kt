/*
 * Manages a banner ad whose loading and showing are tied together by a pending-show flag, so a
 * show asked for before the ad is ready can happen once it is ready. The Factory builds a
 * MaxBannerAd only when AdManager reports the platform unset, and otherwise logs and returns null.
 * load ignores repeat calls while a load runs, shows at once if the ad is ready and a show is
 * pending, and otherwise marks the load running and registers with AdManager. loadAndShow sets the
 * pending flag, container and extras first, then either shows or loads, while showIfReady clears
 * the flag, logs, and hands showAd to ThreadUtils.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup

import com.applovin.mediation.MaxAdViewAdListener

 abstract class AbstractBannerAd(
    val activity: Activity, adUnitId: String
) :
    BaseAdManager(adUnitId), MaxAdViewAdListener {
    /**
     * Kept between calls: a null container argument never clears it, so a later showIfReady(null,
     * …) reuses the last container given.
     */
    protected var container: ViewGroup? = null
    public override fun getAdType(): String =
        com.applovin.exoplayer2.ui.StringFog.decrypt("")
    protected var awaitingFirstDisplay: Boolean = true
    protected var awaitingFirstLoad: Boolean = true

     companion object Factory{
        fun create(adUnitId: String): AbstractBannerAd? {
            // The !! throws NullPointerException if AdManager has no current activity, so create
            // must run after one exists.
            val activity = AdManager.getActivity()!!
            return if (AdManager.isPlatformUnset()) {
                MaxBannerAd(
                    activity,
                    adUnitId
                )
            } else {
                DebugLog.errorMessage(com.applovin.exoplayer2.ui.StringFog.decrypt(""), com.applovin.exoplayer2.ui.StringFog.decrypt(""))
                null
            }
        }
    }

    fun load(container: ViewGroup? = null, extras: Map<String, Any>? = null) {
        // Returning here keeps AdManager.registerAd from being called twice for one load.
        if (this.isLoadRunning) {
            DebugLog.debug(com.applovin.exoplayer2.ui.StringFog.decrypt(""), com.applovin.exoplayer2.ui.StringFog.decrypt(""))
            return
        }
        if (this.isReady) {
            DebugLog.debug(
                com.applovin.exoplayer2.ui.StringFog.decrypt(""),
                com.applovin.exoplayer2.ui.StringFog.decrypt("")
            )

            // Shows only when a show was already asked for (loadAndShow sets isShowPending) and
            // this call supplies a container.
            if (this.isShowPending && container != null) {
                this.showIfReady(container, extras)
            }
            return
        }

        this.logStart()
        // Set before registration, so any later load or loadAndShow returns early until the flag
        // is cleared elsewhere.
        this.isLoadRunning = true
        AdManager.registerAd(this)
    }

    fun showIfReady(container: ViewGroup?, extras: Map<String, Any>?): Boolean {
        // Captured before clearing. From loadAndShow the flag is true, so visibility, already
        // logged there, is not logged again, while a direct call with no pending show logs it
        // here.
        val wasPending = isShowPending
        isShowPending = false
        this.extras = extras
        if (container != null) {
            this.container = container
        }
        // By this point the pending flag is already cleared and the container and extras stored,
        // even though nothing is shown.
        if (!this.isReady) {
            DebugLog.debug(
                com.applovin.exoplayer2.ui.StringFog.decrypt(""),
                com.applovin.exoplayer2.ui.StringFog.decrypt("") + this.adUnitId
            )
            return false
        }
        if (!wasPending) {
            AdEventTracker.logVisibility(this)
        }
        AdEventTracker.logCustomEvent(this, this.extras)
        // Shows the ad on the main thread with the extras passed to this call
        ThreadUtils.runOrPost { this.showAd(extras) }

        return true
    }


    fun addListener(adListener: AdListener) {
        DebugLog.debug(
            com.applovin.exoplayer2.ui.StringFog.decrypt(""),
            com.applovin.exoplayer2.ui.StringFog.decrypt("") + adListener
        )
        this.listeners.add(adListener)
    }

    fun loadAndShow(activity: Activity, container: ViewGroup?, extras: Map<String, Any>?) {
        if (this.isLoadRunning) {
            DebugLog.debug(
                com.applovin.exoplayer2.ui.StringFog.decrypt(""),
                com.applovin.exoplayer2.ui.StringFog.decrypt("")
            )
            AdEventTracker.logEvent(this, EventState.ALREADY_LOADING)
            return
        }

        if (container != null) {
            this.container = container
        }
        // The flag stays true through load(), so a later load call that finds the ad ready and
        // gets a container will show it.
        this.isShowPending = true
        this.extras = extras
        AdEventTracker.logVisibility(this)

        if (this.isReady) {
            DebugLog.debug(
                com.applovin.exoplayer2.ui.StringFog.decrypt(""),
                com.applovin.exoplayer2.ui.StringFog.decrypt("")
            )
            // showIfReady sees the pending flag as true here, so it skips a second visibility log.
            this.showIfReady(container, extras)
        } else {
            this.load(container, extras)
        }
    }
}
