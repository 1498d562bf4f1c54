/*
 * Sets up one ad-mediation SDK for the whole app. initialize loads a JSON config and picks the
 * platform, and the first registerAd call then starts either AppLovin or IronSource. Ads
 * registered before the SDK reports ready wait in pendingAds and load together in the matching
 * init callback; ads registered afterward load at once. initState holds a Status value, and its
 * compare-and-set lets exactly one registerAd call start initialization. initialize must run
 * before registerAd, because registerAd reads config and the init methods read appContext and the
 * current activity.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.applovin.exoplayer2.ui.StringFog
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.ironsource.sdk.controller.ControllerActivity
import com.ironsource.sdk.controller.InterstitialActivity
import com.ironsource.sdk.controller.OpenUrlActivity
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

/**
 * The object keeps a Context for the process lifetime: appContext comes from applicationContext in
 * initialize, and the activity is held only weakly.
 */
@SuppressLint("StaticFieldLeak")
object AdManager {

    private val appLovinTag = StringFog.decrypt("")
    private val ironSourceTag = StringFog.decrypt("")

    /**
     * Starts at NOT_STARTED. registerAd moves it to INITIALIZING, the SDK callbacks set
     * INITIALIZED, and an exception in either init method sets FAILED. The compare-and-set
     * succeeds only from NOT_STARTED, so after FAILED no registerAd call starts initialization
     * again.
     */
    private val initState = AtomicInteger(Status.NOT_STARTED.value)
    /**
     * Set when the compare-and-set succeeds; from then on setPlatform rejects every change.
     */
    private var initStarted = false
    /**
     * Keeps insertion order, so queued ads load in the order they were registered, and an ad equal
     * to one already queued is not added twice.
     */
    private val pendingAds = LinkedHashSet<BaseAdManager?>()

    private var platform = ""

    private var mediationType = StringFog.decrypt("")

    private var providerName = StringFog.decrypt("")

    private var sdk: AppLovinSdk? = null

    private lateinit var appContext: Context

    /**
     * Weak so a finished activity can still be collected; with an Application passed to
     * initialize, every resume replaces it.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Only the first ad registered under a given unit id is stored, but later ads with that id are
     * still loaded or queued.
     */
    private val adsByKey = LinkedHashMap<String, BaseAdManager>()

    private var config: JSONObject? = null

    fun getProviderName(): String = providerName

    fun getActivity(): Activity? = activityRef?.get()

    /**
     * Works only before the first registerAd starts initialization; after that it just logs. A
     * name outside the supported set is logged and leaves platform unchanged. A value set here
     * wins over the config, because initialize reads the config's platform only when platform is
     * empty.
     */
    fun setPlatform(platformName: String) {
        val supportedPlatforms =
            setOf(StringFog.decrypt(""), StringFog.decrypt(""))

        if (initStarted) {
            DebugLog.errorMessage(
                StringFog.decrypt(""),
                StringFog.decrypt("") + platform + StringFog.decrypt(
                    ""
                )
            )
            return
        }

        if (supportedPlatforms.contains(platformName)) {
            platform = platformName
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + platform
            )
        } else {
            DebugLog.errorMessage(
                StringFog.decrypt(""),
                StringFog.decrypt("") + platformName
            )
        }
    }

    fun getPlatform() = platform

    fun getMediationType() = mediationType

    fun getSdk() = sdk

    fun isPlatformUnset() = platform == StringFog.decrypt("")

    /**
     * Returns an empty string when initialize has not loaded a config, and optString also gives an
     * empty string when the key is absent.
     */
    fun getConfigString(): String {
        config?.let {
            return it.optString(StringFog.decrypt(""))
        }
        return ""
    }

    fun setAppContext(context: Context) {
        appContext = context
    }

    fun getAppContext(): Context = appContext

    private val rewardedListener = RewardedListener()

    /**
     * The rewarded listener is set before init. The activity passed in may be null unless
     * initialize got an Activity or one has since resumed. Readiness arrives through the callback;
     * an exception thrown synchronously sets FAILED, and queued ads stay unloaded.
     */
    private fun initIronSource(id: String) {
        try {
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + id + "]"
            )
            IronSource.setLevelPlayRewardedVideoManualListener(rewardedListener)
            IronSource.init(
                getActivity(), id
            )
            {
                // IronSource initialized
                onIronSourceInitialized()
            }
        } catch (e: Exception) {
            initState.set(Status.FAILED.value)
            DebugLog.errorMessage(
                StringFog.decrypt(""),
                StringFog.decrypt("") + e.message
            )
        }
    }

    /**
     * Verbose logging follows DebugLog. The mediation provider and user identifier are set on the
     * instance before initializeSdk, and readiness is passed to onAppLovinInitialized. An
     * exception sets FAILED.
     */
    private fun initAppLovin(id: String) {
        val settings = AppLovinSdkSettings(getAppContext())
        settings.setVerboseLogging(DebugLog.isLoggable())

        try {
            sdk = AppLovinSdk.getInstance(id, settings, getAppContext())
            sdk?.mediationProvider = StringFog.decrypt("")
            sdk?.userIdentifier =
                UnnamedUtils.getUserIdentifier(getAppContext())
            AppLovinSdk.initializeSdk(getAppContext())
            { config: AppLovinSdkConfiguration ->
                onAppLovinInitialized(id, config)
            }
        } catch (e: Exception) {
            initState.set(Status.FAILED.value)
            DebugLog.debug(
                StringFog.decrypt(""),
                StringFog.decrypt("") + e.message
            )
        }
    }

    /**
     * A Context that is neither an Activity nor an Application sets no activity and registers no
     * callbacks.
     */
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        setAppContext(appContext)
        AppInfo.init(context)

        if (context is Activity) {
            activityRef = WeakReference(context)
        } else if (context is Application) {
            context.registerActivityLifecycleCallbacks(LifecycleCallbacks())
        }

        // The config loads only once; later calls keep the first one and skip the platform check.
        if (config == null) {
            config = JsonConfigLoader.getConfig(getAppContext())

            if (platform.isEmpty()) {
                platform = config!!.optString(StringFog.decrypt(""))
            }

            // Thrown when neither setPlatform nor the config supplied a platform, so registerAd
            // never sees an empty one from this path.
            if (platform.isEmpty()) throw Exception(StringFog.decrypt(""))

            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + config)
        }
    }

    /**
     * Synchronized, so the map and queue updates and the decision to start initialization happen
     * one call at a time, and no callback can clear the queue midway. An empty unit id is only
     * logged. Example: from NOT_STARTED on the AppLovin branch, ad A is queued and AppLovin
     * starts; ad B, registered while INITIALIZING, is queued and logged; the callback then loads
     * A, then B.
     */
    @Synchronized
    fun registerAd(ad: BaseAdManager) {
        if (ad.getAdUnitId().isEmpty()) {
            DebugLog.errorMessage(
                StringFog.decrypt(""),
                StringFog.decrypt("") + ad + StringFog.decrypt("")
            )
        }

        if (adsByKey.containsKey(ad.getAdUnitId()).not()) {
            adsByKey.put(ad.getAdUnitId(), ad)
        }

        if (initState.get() == Status.INITIALIZED.value) {
            ad.loadAd()
            return
        }

        pendingAds.add(ad)

        if (initState.compareAndSet(Status.NOT_STARTED.value, Status.INITIALIZING.value)) {
            initStarted = true
            // For a platform matching neither branch, only an error is logged and the state stays
            // INITIALIZING, so later calls keep queuing.
            when (platform) {
                StringFog.decrypt("") -> {
                    mediationType = appLovinTag
                    providerName = StringFog.decrypt("")
                    initAppLovin(config?.optString(StringFog.decrypt("")) ?: "")
                }

                StringFog.decrypt("") -> {
                    mediationType = ironSourceTag
                    providerName = StringFog.decrypt("")
                    initIronSource(config?.optString(StringFog.decrypt("")) ?: "")
                }

                else -> DebugLog.errorMessage(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
            }
        } else {
            DebugLog.debug(
                StringFog.decrypt(""), StringFog.decrypt("") + ad
            )
        }
    }

    // Helper: activity lifecycle callbacks
    private class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * Every resumed activity becomes the current one, including IronSource's own screens, but
         * only other activities are forwarded to IronSource.onResume and onPause.
         */
        override fun onActivityResumed(activity: Activity) {
            activityRef = WeakReference(activity)
            if (isIronSourceActivity(activity).not()) {
                IronSource.onResume(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (isIronSourceActivity(activity).not()) {
                IronSource.onPause(activity)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private class RewardedListener : LevelPlayRewardedVideoManualListener {
        override fun onAdReady(info: AdInfo) {}
        override fun onAdLoadFailed(error: IronSourceError) {}
        override fun onAdOpened(info: AdInfo) {}
        override fun onAdShowFailed(error: IronSourceError, info: AdInfo) {}
        override fun onAdClicked(placement: Placement, info: AdInfo) {}
        override fun onAdRewarded(placement: Placement, info: AdInfo) {}
        override fun onAdClosed(info: AdInfo) {}
    }

    /**
     * Matches IronSource's controller, URL and interstitial activities; any exception counts as no
     * match.
     */
    private fun isIronSourceActivity(activity: Activity): Boolean {
        return try {
            activity is ControllerActivity ||
                activity is OpenUrlActivity ||
                activity is InterstitialActivity
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Being synchronized with registerAd, the state change and the clear cannot interleave with a
     * registration, so each ad is either queued and loaded here or loaded directly afterward. Null
     * entries are skipped.
     */
    @Synchronized
    private fun onIronSourceInitialized() {
        initState.set(Status.INITIALIZED.value)
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("") + IronSourceUtils.getSDKVersion()
        )
        for (ad: BaseAdManager? in pendingAds) {
            ad?.let {
                ad.loadAd()
            }
        }
        pendingAds.clear()
    }

    /**
     * Follows the same order as onIronSourceInitialized: the state is set first, then queued ads
     * are loaded and the queue is cleared.
     */
    @Synchronized
    private fun onAppLovinInitialized(id: String, config: AppLovinSdkConfiguration) {
        initState.set(Status.INITIALIZED.value)
        DebugLog.debug(
            StringFog.decrypt(""),
            StringFog.decrypt("") + config
                + StringFog.decrypt("") + AppLovinSdk.VERSION
                + StringFog.decrypt("") + id
        )

        for (ad: BaseAdManager? in pendingAds) {
            ad?.let {
                ad.loadAd()
            }
        }
        pendingAds.clear()
    }

    /**
     * initState stores these as ints so the transitions can use atomic compare-and-set.
     */
    private enum class Status(val value: Int) {
        FAILED(0),
        INITIALIZED(1),
        NOT_STARTED(-3),
        INITIALIZING(-2)
    }
}
