/*
 * Wraps an AppLovin MAX native ad for one placement on top of BaseNativeAd. loadAd builds a
 * MaxNativeAdLoader bound to a view layout, and adListener waits for the result; a successful load
 * stores the ad and its view and sets ready. showAd puts that view into container and wires its
 * close button to onCleared, which reports the close and destroys the ad. The inherited ready and
 * loadRunning flags track whether a loaded ad is waiting to be shown.
 */
package unnamed

import android.app.Activity
import android.view.View
import com.applovin.exoplayer2.ui.R
import com.applovin.exoplayer2.ui.StringFog
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

class NativeAdController : BaseNativeAd, MaxAdRevenueListener {
    /**
     * Recreated on every load, and also used by onCleared and the load callback to destroy the ad
     * it produced.
     */
    private var adLoader: MaxNativeAdLoader? = null
    /**
     * The ad currently held; its revenue data is attached to the shown, closed and failed-show
     * reports.
     */
    private var loadedAd: MaxAd? = null
    /**
     * View filled in by the loader; showAd adds it to container and onCleared drops it.
     */
    private var adView: MaxNativeAdView? = null

    override fun getAdType(): String {
        return StringFog.decrypt("")
    }

    constructor(activity: Activity, placement: String) : super(activity, placement)

    /**
     * Target of the close button listener set in showAd; the clicked view is ignored.
     */
    private fun onCloseButtonClick(view: View?) {
        onCleared()
    }

    /**
     * The close report is sent before loadedAd is nulled, so it still carries that ad's revenue
     * data; the loader then destroys the ad and both references are cleared.
     */
    override fun onCleared() {
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("")
                    + adUnitId
        )
        ready = false
        AdEventTracker.reportClose(this.listeners, this,
            AdRevenueData.fromMaxAd(loadedAd), this.extras)

        container?.removeAllViews()
        if (adLoader != null) {
            adLoader!!.destroy(loadedAd)
        }
        loadedAd = null
        adView = null
    }

    override fun loadAd() {
        // Defers to ThreadUtils.runOrPost; the loader is created inside initAndLoadAd, not here.
        ThreadUtils.runOrPost(Runnable { this.initAndLoadAd() })
    }

    private fun initAndLoadAd() {
        // Base-class load bookkeeping runs before the new loader is created.
        super.loadAd()
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("")
                    + adUnitId
        )
        // A fresh loader replaces any earlier one on each call; both listeners are set before
        // loadAd so no callback is missed.
        adLoader =
            MaxNativeAdLoader(adUnitId, AdManager.getSdk(), activity)
        adLoader!!.setRevenueListener(this)
        adLoader!!.setNativeAdListener(adListener)

        try {
            // The binder maps the title, body, advertiser, icon, media, options and call-to-action
            // slots to view ids inside layoutId, and the loader renders the ad into a view built
            // from it.
            val binder: MaxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.abc_nta_title)
                .setBodyTextViewId(R.id.abc_nta_body)
                .setAdvertiserTextViewId(R.id.abc_nta_advertiser)
                .setIconImageViewId(R.id.abc_nta_icon)
                .setMediaContentViewGroupId(R.id.abc_nta_mvcon)
                .setOptionsContentViewGroupId(R.id.abc_nta_opv)
                .setCallToActionButtonId(R.id.abc_nta_cta)
                .build()

            adLoader!!.loadAd(MaxNativeAdView(binder, activity))
        } catch (e: Exception) {
            // Failures here are only logged; no load-failed event is sent from this path.
            e.printStackTrace()
            DebugLog.errorMessage(
                StringFog.decrypt(""),
                StringFog.decrypt("")
                        + adUnitId + " " + e.message
            )
        }
    }

    /**
     * A null container throws inside the try, so it ends up as a show-failed report rather than
     * escaping the method.
     */
    override fun showAd(args: Map<String, Any>?) {
        try {
            // Clearing first keeps only one ad view in the container.
            container!!.removeAllViews()
            container!!.addView(adView)

            // The close button is looked up only after adding the view, since it lives in the ad's
            // layout; a layout without it simply gets no close handler.
            container!!.findViewById<View?>(R.id.abc_nta_close)
                ?.setOnClickListener(View.OnClickListener { view: View? ->
                    this.onCloseButtonClick(
                        view
                    )
                })

            AdEventTracker.reportShown(this.listeners, this,
                AdRevenueData.fromMaxAd(loadedAd), this.extras)
            // Cleared after a show, so the ad is no longer counted as waiting once it is on
            // screen.
            ready = false
        } catch (e: Exception) {
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("")
                        + adUnitId + " " + e.message
            )
            AdEventTracker.reportShowFailed(
                this.listeners, this,
                AdRevenueData.fromMaxAd(loadedAd), EventState.SHOW_FAILED
            )
            ready = false
            e.printStackTrace()
        }
    }

    /**
     * Revenue callbacks are only logged here; listeners get revenue through the AdRevenueData
     * attached to the other reports.
     */
    override fun onAdRevenuePaid(ad: MaxAd?) {
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("")
                    + adUnitId
        )
    }

    /**
     * Receives the loader's callbacks, and is set on each new loader in initAndLoadAd.
     */
    private val adListener: MaxNativeAdListener = object : MaxNativeAdListener() {
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
            // Both flags are updated before the loaded report goes out.
            ready = true
            loadRunning = false
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("")
                        + adUnitId
            )
            AdEventTracker.reportLoaded(this@NativeAdController.listeners,
                this@NativeAdController, AdRevenueData.fromMaxAd(ad))
            // The previous ad is destroyed before its reference is overwritten, or it would never
            // be released; after two loads in a row only the second ad is held.
            if (loadedAd != null && adLoader != null) {
                adLoader!!.destroy(loadedAd)
            }
            loadedAd = ad
            adView = nativeAdView
        }

        override fun onNativeAdLoadFailed(unitId: String?, error: MaxError) {
            ready = false
            loadRunning = false
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("")
                        + adUnitId + " " + error
            )
            // The MAX error code and message are passed on together as an EventState.
            AdEventTracker.reportLoadFailed(
                listeners, this@NativeAdController,
                EventState(error.code, error.message)
            )
        }

        override fun onNativeAdClicked(ad: MaxAd) {
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("")
                        + adUnitId
            )
            // Click reports carry extras, like the shown and close reports.
            AdEventTracker.reportClicked(this@NativeAdController.listeners,
                this@NativeAdController, AdRevenueData.fromMaxAd(ad), this@NativeAdController.extras)
        }
    }
}
