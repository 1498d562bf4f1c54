/*
 * Exercises ad handling end to end under Robolectric. setUp launches the app, then resets
 * AdManager's shared state (init counter, start flag, pending ads, ads by unit) and the remote
 * config. It also selects MAX, writes unit names into the cached app config, clears preferences,
 * and swaps the hub's main plug-in for a sink that records "type id" strings in sent. Tests drive
 * the hub through dispatchLogEvent and queryBoolean, then play the SDK's part by calling sdkUp and
 * the ads' callbacks with proxy MaxAd and MaxError objects, draining the main looper between
 * steps. tearDown undoes the config edits and clears every ad's listeners, so SDK answers that
 * arrive late reach nobody.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.exoplayer2.ui.R
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdkConfiguration
import com.airbnb.lottie.LottieTask
import com.talmevan.soli.Launch
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * J11-J16 through AdViewManager (PluginHub) and the ad classes. The platform and ad-unit keys are hidden (""): the
 * launch leaves the platform at config.optString("") (the nested config object, no known platform, so no ad unit is
 * found); the game's set-platform action is hidden too, so the tests call AdManager.setPlatform("") (MAX, the first
 * branch) and put the unit "unitN" under the key "N_" the code reads. All ad kinds read that one key, so the hub
 * takes the interstitial first wherever it probes the kinds in turn. The SDKs load nothing here: the tests call
 * their callbacks. The MAX SDK, disabled here, answers each load with onAdLoadFailed itself (the game hears "reward",
 * the rewarded ad's "error"); lists of what the game heard leave those out.
 */
@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    private lateinit var activity: Activity
    /**
     * Every event the game would hear, as "type id", in arrival order; the tests compare it whole
     * or through heard.
     */
    private val sent = ArrayList<String>()

    @Before
    fun setUp() {
        // AdManager is a singleton that Launch.reset leaves alone, so its fields are put back by
        // hand before every test.
        activity = Launch.app().get()
        (field(AdManager, "initState") as AtomicInteger).set(-3)
        setField(AdManager, "initStarted", false)
        (field(AdManager, "pendingAds") as MutableSet<*>).clear()
        (field(AdManager, "adsByKey") as MutableMap<*, *>).clear()
        // No remote values until a test calls remoteInt.
        setField(RemoteConfig, "config", null)
        AdManager.setPlatform("")
        val units = JsonConfigLoader.getConfig(activity).getJSONObject("")
        // Covers every id the tests use; for example id 13 stores "unit13" under "13_", and that
        // unit name is the key ad("unit13") looks up in adsByKey.
        for (id in 7..14) units.put("${id}_", "unit$id")
        // Cleared so show times and counts saved by one test do not carry into the next.
        activity.getSharedPreferences("", 0).edit().clear().commit()
        // The game's main plug-in; the hub's command that sets it is hidden ("" is refused)
        setField(PluginHub, "mainPlugin", object : EventSink {
            // Both callbacks drop msg, so assertions see only the event type and the ad id, such
            // as "shown 7".
            override fun report(type: String?, adType: Int, msg: String?) { sent.add("$type $adType") }
            override fun send(type: String?, id: Int, msg: String?) { sent.add("$type $id") }
        })
    }

    /** Takes the ad units out of the cached app config; silences this test's ads, whose SDK may still answer late. */
    @After
    fun tearDown() {
        val units = JsonConfigLoader.getConfig(activity).getJSONObject("")
        for (id in 7..14) units.remove("${id}_")
        // Runs over every ad created during the test, whichever path created it.
        for (ad in (field(AdManager, "adsByKey") as Map<*, *>).values) ((ad as BaseAdManager).getListeners() as MutableSet<*>).clear()
        setField(PluginHub, "mainPlugin", null)
    }

    @Test
    fun j11_sdkStartLoadsPendingAdsOnce() {
        // Asked before the SDK is up, the ad is created but only parked in pendingAds.
        PluginHub.dispatchLogEvent(AdEventType.ACTION_LOAD, 13, false, "")
        idle()
        val ad = ad("unit13")
        assertTrue(ad is InterstitialAdController)
        assertNotNull(AdManager.getSdk())
        assertEquals(listOf(ad), (field(AdManager, "pendingAds") as Set<*>).toList())
        // An empty load id means no load has started yet.
        assertEquals("", AdEventTracker.getLoadId("unit13"))
        sdkUp()
        // sdkUp empties the pending set by loading each parked ad.
        assertTrue((field(AdManager, "pendingAds") as Set<*>).isEmpty())
        assertTrue(AdEventTracker.getLoadId("unit13").isNotEmpty())
        // Registered once the SDK is up: loads at once
        PluginHub.dispatchLogEvent(AdEventType.ACTION_LOAD, 14, false, "")
        idle()
        assertTrue(AdEventTracker.getLoadId("unit14").isNotEmpty())
    }

    @Test
    fun factoriesChooseByPlatform() {
        assertTrue(BaseInterstitialAd.create("a") is InterstitialAdController)
        assertTrue(ActivityAdBase.create("a") is MaxRewardedVideoAd)
        assertTrue(AbstractBannerAd.create("a") is MaxBannerAd)
        assertTrue(BaseNativeAd.create("a") is NativeAdController)
        // Any platform value other than the one setPlatform("") chose switches to IronSource,
        // which has no banner or native class, so those factories return null.
        setField(AdManager, "platform", "other")
        assertTrue(BaseInterstitialAd.create("a") is IronSourceInterstitialAd)
        assertTrue(ActivityAdBase.create("a") is IronSourceRewardedVideoAd)
        assertNull(AbstractBannerAd.create("a"))
        assertNull(BaseNativeAd.create("a"))
    }

    @Test
    fun j12_interstitialShowCooldownAndCap() {
        // The remote cap of 2 set here is what the later shows are counted against.
        val ad = hubLoadsInterstitial7()
        // The loaded callback alone makes the ad ready.
        ad.onAdLoaded(maxAd())
        // The SDK's own isReady stays false here
        assertFalse(PluginHub.queryBoolean(AdEventType.QUERY_IS_READY, 7, ""))
        assertTrue(ad.isReady)
        // The JSON in the last argument is handed to the show as its parameters.
        assertTrue(PluginHub.queryBoolean(AdEventType.QUERY_SHOW, 7, "{\"k\":1}"))
        ad.onAdDisplayed(maxAd())
        // A displayed ad is used up and no longer ready.
        assertFalse(ad.isReady)
        // Within the 2 minutes' cooldown
        assertFalse(PluginHub.queryBoolean(AdEventType.QUERY_SHOW, 7, ""))
        // Cooldown over; the day's count shares the hidden key with the time, so the cap of 2 never bites
        val prefs = activity.getSharedPreferences("", 0)
        // Backdates the last show by 3 minutes, past the 2-minute cooldown.
        prefs.edit().putLong("", System.currentTimeMillis() - 3 * 60_000L).commit()
        assertTrue(PluginHub.queryBoolean(AdEventType.QUERY_SHOW, 7, ""))
        // Backdates by a full day.
        prefs.edit().putLong("", System.currentTimeMillis() - 24 * 3_600_000L).commit()
        assertTrue(PluginHub.queryBoolean(AdEventType.QUERY_SHOW, 7, ""))
        ad.onAdClicked(maxAd())
        ad.onAdHidden(maxAd())
        idle()
        assertEquals(listOf("start 7", "shown 7", "click 7", "close 7"), heard("reward"))
        // No remote config: a cap of 0 shows nothing
        remoteInt(null)
        PluginHub.dispatchLogEvent(AdEventType.ACTION_LOAD, 8, false, "")
        idle()
        assertFalse(PluginHub.queryBoolean(AdEventType.QUERY_SHOW, 8, ""))
    }

    @Test
    fun retryBackOffDoublesThreeTimes() {
        // An interstitial the SDK never got (no MAX object): its retry, when due, stops on that null
        val ad = BaseInterstitialAd.create("unitR") as InterstitialAdController
        // AdEventListener(5) reports under id 5, so each failure appears in sent as "reward 5".
        ad.addListener(AdEventListener(5))
        val waits = ArrayList<Long>()
        repeat(4) {
            // Every failure schedules a retry with a longer wait.
            ad.onAdLoadFailed("unitR", maxError())
            // msUntilRetry advances the clock one millisecond at a time until the retry task
            // throws on the missing SDK object, which marks when it ran.
            waits.add(msUntilRetry())
        }
        // Waits of 1 s, 2 s and 4 s follow the first three failures; after the fourth no retry
        // runs within 10 s, which is what -1 records.
        assertEquals(listOf(1000L, 2000L, 4000L, -1L), waits)
        // The game is told of all four failures, including the one that scheduled no retry.
        assertEquals(List(4) { "reward 5" }, sent)
    }

    @Test
    fun j13_rewardedWithLoadingDialog() {
        // The dialog's animation (hidden name "") fails to load on Lottie's thread: load it on the main looper, after
        // the dialog is up, as it mostly goes (a load that fails first makes the dialog's onCreate throw)
        val lottie = LottieTask.EXECUTOR
        // Lottie's tasks are posted to the main looper, so they run at the next idle, after the
        // dialog is up.
        LottieTask.EXECUTOR = Executor { Handler(Looper.getMainLooper()).post(it) }
        try {
            PluginHub.dispatchLogEvent(AdEventType.ACTION_LOAD_AND_SHOW, 9, false, "{}")
        } finally {
            LottieTask.EXECUTOR = lottie
        }
        idle()
        val ad = ad("unit9") as MaxRewardedVideoAd
        val dialog = ShadowDialog.getLatestDialog()
        // The load-and-show opens the loading dialog while the ad is not yet loaded.
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        sdkUp()
        ad.onAdLoaded(maxAd())
        idle()
        ad.onAdDisplayed(maxAd())
        // Displaying the ad closes the loading dialog.
        assertFalse(dialog.isShowing)
        // The reward proxy answers 1 for every int method and "coin" for every other one, covering
        // amount and label.
        ad.onUserRewarded(maxAd(), Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxReward::class.java)) { _, m, _ ->
            if (m.returnType == Int::class.javaPrimitiveType) 1 else "coin"
        } as MaxReward)
        ad.onAdHidden(maxAd())
        idle()
        assertEquals(listOf("ended 9", "shown 9", "video_started 9", "video_failed 9", "close 9"), heard("error"))
        // A failed load retries and tells the game
        ad.onAdLoadFailed("unit9", maxError())
        assertEquals("error 9", sent.last())
    }

    @Test
    fun j14_bannerContainerVisibilityDestroy() {
        // The 5 in the JSON becomes the banner's left and bottom margins, as asserted below.
        PluginHub.dispatchLogEvent(AdEventType.ACTION_SHOW_BANNER, 11, false, "{\"\":5}")
        // Runs 2.5 s of main-looper time so delayed posts that build the banner container have run
        // before the view tree is searched.
        idleFor(2500)
        val ad = ad("unit11") as MaxBannerAd
        // The wrapper is the view whose frame layout params anchor it bottom and centred
        // horizontally.
        val wrapper = findView(activity.window.decorView) { (it.layoutParams as? FrameLayout.LayoutParams)?.gravity == Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL } as ViewGroup
        val banner = wrapper.getChildAt(0) as ViewGroup
        assertEquals(5, (banner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        assertEquals(5, (banner.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        sdkUp()
        // The SDK's own failure drops the pending show; the load it stands for comes with the show still asked for
        awaitSdkFailure(11)
        // Sets the show request again, since the SDK's own failure cleared it.
        ad.isShowPending = true
        ad.onAdLoaded(maxAd())
        idle()
        // The loaded ad's view is now the banner's only child.
        assertEquals(1, banner.childCount)
        assertEquals(listOf("start 11"), heard("reward"))
        // false in the flag argument hides the wrapper and true shows it again; the view state is
        // checked only after idle, since the change is applied through the looper.
        PluginHub.dispatchLogEvent(AdEventType.ACTION_SET_BANNER_VISIBLE, 11, false, "")
        idle()
        assertEquals(View.GONE, wrapper.visibility)
        PluginHub.dispatchLogEvent(AdEventType.ACTION_SET_BANNER_VISIBLE, 11, true, "")
        idle()
        assertEquals(View.VISIBLE, wrapper.visibility)
        PluginHub.dispatchLogEvent(AdEventType.ACTION_DESTROY, 11, false, "")
        idle()
        // Destroy removes the ad's view from the banner.
        assertEquals(0, banner.childCount)
    }

    @Test
    fun j15_nativeFrameLayoutShowClose() {
        // The 40 in the JSON sizes a 40 by 40 frame placed at x = 40, which is how findView picks
        // it out below.
        PluginHub.dispatchLogEvent(AdEventType.ACTION_SET_LAYOUT, 12, false, "{\"\":40}")
        idle()
        // No ad view exists yet, only the frame.
        assertFalse(PluginHub.queryBoolean(AdEventType.QUERY_HAS_VIEW, 12, ""))
        val frame = findView(activity.window.decorView) { it is FrameLayout && it.x == 40f } as FrameLayout
        assertEquals(40, frame.layoutParams.width)
        assertEquals(40, frame.layoutParams.height)
        // The hub's native command asks banner_height_key of the plug-ins; none answers, so it stops there
        PluginHub.dispatchLogEvent(AdEventType.ACTION_SHOW_NATIVE, 12, false, "")
        idle()
        // The hub's native command created no ad for the unit.
        assertTrue(ad("unit12") == null)
        // Through the ad class: its container, the layout the loader binds, then the SDK's callbacks
        val ad = BaseNativeAd.create("unit12") as NativeAdController
        ad.addListener(AdEventListener(12))
        // The layout comes from a bundled library's resources and contains the close view that is
        // clicked below.
        ad.load(frame, R.layout.abc_nta)
        sdkUp()
        // The ad's private SDK listener, called directly in place of the SDK.
        val listener = field(ad, "adListener") as MaxNativeAdListener
        listener.onNativeAdLoaded(MaxNativeAdView(MaxNativeAdViewBinder.Builder(R.layout.abc_nta).build(), activity), maxAd())
        assertTrue(ad.show(mapOf("k" to "v")))
        idle()
        assertTrue(PluginHub.queryBoolean(AdEventType.QUERY_HAS_VIEW, 12, ""))
        // Clicking the close view empties the frame.
        frame.findViewById<View>(R.id.abc_nta_close)!!.performClick()
        assertEquals(0, frame.childCount)
        // Compared whole, not through heard, so no SDK failure report may appear in it.
        assertEquals(listOf("start 12", "shown 12", "close 12"), sent)
    }

    @Test
    fun j16_adLoadAndShowQueueAnalyticsEvents() {
        val ad = hubLoadsInterstitial7()
        // Waiting for the SDK's own failure first keeps its events out of the counts taken below.
        awaitSdkFailure(7)
        var seen = queued().size
        // Returns only the events queued since the last call and advances seen; for example, with
        // 5 queued before and 7 after, it returns the last two and seen becomes 7.
        fun added() = queued().drop(seen).also { seen += it.size }
        // Each step queues a revenue event (217) with the time since the last, then an ad event (216); their
        // fields all sit under the hidden key "", so only the event types show.
        ad.onAdLoaded(maxAd())
        idle()
        assertEquals(listOf(217, 216), added())
        assertTrue(PluginHub.queryBoolean(AdEventType.QUERY_SHOW, 7, ""))
        idle()
        assertEquals(listOf(217, 216), added())
        ad.onAdDisplayed(maxAd())
        idle()
        assertEquals(listOf(217, 216), added())
        assertEquals(listOf("start 7", "shown 7"), heard("reward"))
    }

    // ── helpers ──

    /** The types of the analytics events queued for upload, oldest first. */
    private fun queued() = RequestCache.Holder.instance().getRequests(110, 100000).map { it.getJson().optInt("") }

    /** The disabled MAX SDK answers each load with a failure of its own, from its thread: waits for it. */
    private fun awaitSdkFailure(id: Int) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 10 ms for up to 10 s, draining the looper each time so the failure posted
        // from the SDK's thread runs; on timeout it returns quietly and the test's later
        // assertions fail.
        while ("reward $id" !in sent && System.currentTimeMillis() < end) Thread.sleep(10).also { idle() }
    }

    /**
     * null when no ad is registered under the unit.
     */
    private fun ad(unit: String): BaseAdManager? = (field(AdManager, "adsByKey") as Map<*, *>)[unit] as BaseAdManager?

    /** The game loads interstitial 7 through the hub, with a remote cap of 2, and the SDK comes up. */
    private fun hubLoadsInterstitial7(): InterstitialAdController {
        remoteInt(2)
        PluginHub.dispatchLogEvent(AdEventType.ACTION_LOAD, 7, false, "")
        idle()
        sdkUp()
        return ad("unit7") as InterstitialAdController
    }

    private fun sdkUp() {
        // The private method the SDK's init callback would call; it is invoked directly with a
        // null configuration.
        val up = AdManager::class.java.getDeclaredMethod("onAppLovinInitialized", String::class.java, AppLovinSdkConfiguration::class.java)
        up.isAccessible = true
        up.invoke(AdManager, "", null)
        idle()
    }

    private fun remoteInt(value: Int?) {
        // null removes the remote config; any other value becomes a response holding one parameter
        // with the number as text, so 2 is stored as "2".
        setField(RemoteConfig, "config", value?.let { ResponseData().apply { setParams(hashMapOf("" to "$it")) } })
    }

    /**
     * Fixed answers for network, revenue and placement; every other method returns zero, false, an
     * empty string or null by its return type, because a proxy that returns null from a
     * primitive-returning method throws.
     */
    private fun maxAd(): MaxAd = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAd::class.java)) { _, m, _ ->
        when (m.name) {
            "getNetworkName" -> "AppLovin"
            "getRevenue" -> 0.5
            "getNetworkPlacement" -> "placement"
            else -> when (m.returnType) {
                Double::class.javaPrimitiveType -> 0.0
                Long::class.javaPrimitiveType -> 0L
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                String::class.java -> ""
                else -> null
            }
        }
    } as MaxAd

    private fun maxError(): MaxError = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxError::class.java)) { _, m, _ ->
        when (m.returnType) {
            // Every int method answers 204 and every string method "no fill", whatever it is
            // asked.
            Int::class.javaPrimitiveType -> 204
            Long::class.javaPrimitiveType -> 0L
            String::class.java -> "no fill"
            else -> null
        }
    } as MaxError

    /**
     * Drops the SDK's own failure reports, whose type differs by ad kind, leaving what the ad
     * classes told the game.
     */
    private fun heard(sdkFailure: String) = sent.filter { !it.startsWith(sdkFailure) }

    private fun idle() {
        Launch.idle()
    }

    /** Runs the clock forward; the analytics uploader's own failures (no upload URL) are not the ads' concern. */
    private fun idleFor(ms: Long) {
        // A thrown task stops idleFor early; the loop recomputes the time left, so the whole
        // window still runs, and idle then drains what is due.
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()))
            } catch (e: Exception) {
            }
        }
        idle()
    }

    private fun msUntilRetry(): Long {
        // At most 10,000 one-millisecond steps; the step count is returned once a task whose stack
        // contains retryLoad throws, and any other exception is ignored.
        for (ms in 1L..10_000L) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            } catch (e: Exception) {
                if (e.stackTrace.any { it.methodName == "retryLoad" }) return ms
            }
        }
        return -1
    }

    private fun findView(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        // Depth-first, returning the first match in child order.
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun field(owner: Any, name: String): Any? {
        // Walks up the superclasses so that fields declared on a base class, such as a listener
        // inherited by an ad, are found as well.
        var c: Class<*>? = owner.javaClass
        while (c != null) {
            try {
                return c.getDeclaredField(name).also { it.isAccessible = true }.get(owner)
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        throw NoSuchFieldException(name)
    }

    private fun setField(owner: Any, name: String, value: Any?) {
        // Unlike field, this looks only in the object's own class and not in its superclasses.
        owner.javaClass.getDeclaredField(name).also { it.isAccessible = true }.set(owner, value)
    }
}
