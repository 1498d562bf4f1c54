/*
 * Shows an AppLovin MAX banner through the AbstractBannerAd base class. loadAd creates or reuses a
 * MaxAdView, and showAd later puts it into the container. The MAX listener callbacks update the
 * shared isReady, isLoadRunning and isShowPending flags and report to the listeners through
 * AdEventTracker. Auto-refresh stays stopped until the banner is attached, and then it follows
 * window focus. onCleared resets the view, the container and the first-load and first-display
 * flags, so the next cycle behaves like the first.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import com.applovin.exoplayer2.ui.R
import com.applovin.exoplayer2.ui.StringFog
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class MaxBannerAd(activity: Activity, unitId: String) : AbstractBannerAd(activity, unitId),
    MaxAdViewAdListener {

    private var adView: MaxAdView? = null
    private var ad: MaxAd? = null

    override fun getAdType(): String =
        StringFog.decrypt("")

    override fun showAd(extras: Map<String, Any>?) {
        val height = activity.resources.getDimensionPixelSize(R.dimen.banner_height)

        try {
            // A view can have only one parent, so a banner that is already attached is logged and
            // left alone.
            if (adView?.parent != null) {
                DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " ")
                return
            }

            // This needs loadAd to have created the view and a container to be set. If either is
            // null, the NullPointerException goes to the catch below and is only logged.
            adView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            container!!.addView(adView)

            adView?.apply {
                // Each time the banner is attached, a focus listener is added to the container's
                // view tree.
                container!!.viewTreeObserver?.addOnWindowFocusChangeListener {
                    applyFocusRefresh(this@MaxBannerAd, it)
                }
                startAutoRefresh()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DebugLog.errorMessage(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + e.message)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        // This uses the ad stored by the last onAdLoaded, not the callback argument.
        AdEventTracker.reportClicked(listeners, this, AdRevenueData.fromMaxAd(this.ad), this.extras)
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        isReady = false

        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + error)
        AdEventTracker.reportShowFailed(
            listeners,
            this,
            AdRevenueData.fromMaxAd(this.ad),
            EventState(error.code, error.message)
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // The first display after a clear only clears the flag. Both branches report the banner as
        // shown.
        if (awaitingFirstDisplay) {
            awaitingFirstDisplay = false
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        } else {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        }
        AdEventTracker.reportShown(listeners, this, AdRevenueData.fromMaxAd(this.ad), this.extras)
    }

    override fun onAdExpanded(ad: MaxAd?) {
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
    }

    override fun onAdHidden(ad: MaxAd) {
        isReady = false
        isLoadRunning = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
        AdEventTracker.reportClose(listeners, this, AdRevenueData.fromMaxAd(this.ad), this.extras)
    }

    override fun onAdLoadFailed(unitId: String?, error: MaxError) {
        // Clearing isShowPending here stops a later successful load from showing the banner
        // automatically.
        isLoadRunning = false
        isShowPending = false
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + " " + error)
        AdEventTracker.reportLoadFailed(listeners, this, EventState(error.code, error.message))
    }

    override fun onAdLoaded(ad: MaxAd) {
        this.ad = ad
        val adRevenueData = AdRevenueData.fromMaxAd(ad)
        // Trace after a clear: the first load sets ready and reports loaded. It then shows at once
        // if a show is pending, or stops auto-refresh. After the first display, refresh loads take
        // the second branch and are reported. Loads before that display are not reported.
        if (awaitingFirstLoad) {
            isReady = true
            isLoadRunning = false
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            AdEventTracker.reportLoaded(listeners, this, adRevenueData)
            if (isShowPending) {
                showIfReady(null, null)
            } else {
                adView?.stopAutoRefresh()
            }
        } else if (!awaitingFirstDisplay) {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            AdEventTracker.reportLoaded(listeners, this, adRevenueData)
        }
        // From here on, every load counts as a refresh until onCleared.
        awaitingFirstLoad = false
    }

    override fun loadAd() {
        // Inside apply, this refers to the MaxAdView, so the banner is captured here first.
        val listener = this
        ThreadUtils.runOrPost {
            super.loadAd()

            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId)
            // A new view is created only on the first load or after onCleared.
            adView = adView ?: MaxAdView(adUnitId, MaxAdFormat.BANNER, AdManager.getSdk(), activity)
            adView!!.apply {
                setListener(listener)
                stopAutoRefresh()
            }.loadAd()
            // Auto-refresh is stopped again after loadAd, so it stays off until showAd starts it.
            adView!!.stopAutoRefresh()
        }
    }

    override fun onCleared() {
        adView?.stopAutoRefresh()
        container?.removeView(adView)
        adView = null
        container = null
        isReady = false
        // Resetting both flags makes the next load and display count as the first ones again.
        awaitingFirstDisplay = true
        awaitingFirstLoad = true
    }

    companion object {
        // Auto-refresh runs only while the hosting window has focus
        private fun applyFocusRefresh(banner: MaxBannerAd, hasFocus: Boolean) {
            if (hasFocus) banner.adView?.startAutoRefresh() else banner.adView?.stopAutoRefresh()
        }
    }
}
