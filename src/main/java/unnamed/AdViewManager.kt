/*
 * Routes string-keyed actions and queries, arriving through onMessage and readBoolean, to ad
 * objects of four kinds (interstitial, rewarded video, banner, native) addressed by an integer ID,
 * and mounts their views in the current Activity. Ad objects are created lazily from a
 * per-platform JSON config and cached; an empty unit id from that config means the kind is not
 * configured for the ID. Most load, show, readiness and logging paths probe the kinds in the fixed
 * order interstitial, rewarded video, banner, native, and act only on the first one configured.
 * Views hang off one root FrameLayout, added to the Activity content view on first need, which
 * holds the banner wrapper and one FrameLayout per native ID. setActivity must run before anything
 * that reaches getActivity, getAppContext or isActivityAlive, since each dereferences the Activity
 * with !!.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.exoplayer2.ui.StringFog
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * 广告视图管理器 - 负责根布局/FrameLayout 的创建，
 * 以及 Banner/Interstitial/RewardedVideo/Native 广告的视图挂载。
 */
internal class AdViewManager : EventSink, ActionHandler {

    /**
     * Action name that handleAction matches, ignoring case, to pass the message argument to
     * AdManager.setPlatform.
     */
    companion object {
        val setPlatformAction = StringFog.decrypt("")
    }

    // ──────────────── 字段 ────────────────

    private var activity: Activity? = null
    /**
     * Filled on first use by getAppContext from the Activity's application context, then reused.
     */
    private var appContext: Context? = null

    /** 每个 ID 对应一个 FrameLayout（供 Native 广告使用） */
    private val frameLayouts = LinkedHashMap<Int, FrameLayout>()

    /** 根布局（添加到 Activity ContentView） */
    private var rootLayout: ViewGroup? = null

    /** Banner 包装容器及 Banner View */
    private var bannerWrapper: ViewGroup? = null
    private var bannerView: ViewGroup? = null

    /** 广告对象缓存（每个 ID 只解析一次） */
    private val rewardedVideoAds = LinkedHashMap<Int, ActivityAdBase>()
    /**
     * No shown method removes entries from these caches, so an ad object lives for as long as this
     * manager once it is created.
     */
    private val interstitialAds = LinkedHashMap<Int, BaseInterstitialAd>()
    private val nativeAds = LinkedHashMap<Int, BaseNativeAd>()

    /** 回调监听器（每个 ID 复用同一对象，避免重复创建） */
    private val bannerCallbacks = LinkedHashMap<Int, AdListener>()
    /**
     * Used by the interstitial load and show paths in loadAd and showAd.
     */
    private val rewardCallbacks = LinkedHashMap<Int, AdListener>()
    private val interstitialCallbacks = LinkedHashMap<Int, AdListener>()
    private val nativeCallbacks = LinkedHashMap<Int, AdListener>()

    /** RewardedVideo（ActivityAdBase）的事件回调槽位 */
    private val rewardedVideoListeners = LinkedHashMap<Int, VideoEventListener>()

    /** Banner 缓存槽 */
    private var bannerSlot: Pair<Int, AbstractBannerAd>? = null

    // ──────────────── Activity 管理 ────────────────

    override fun setActivity(activity: Activity) {
        // Must be called before any load, show or view method, because those reach the Activity
        // through non-null assertions.
        this.activity = activity
    }

    /** 指定 ID 的 FrameLayout 是否已挂载子视图 */
    private fun hasChildViews(adId: Int): Boolean {
        // An ID with no FrameLayout gives false and, unlike setLayoutVisibility, no layout is
        // created.
        val fl = frameLayouts[adId] ?: return false
        return fl.childCount > 0
    }


    /** 获取当前 Activity（未设置时抛出异常） */
    private fun getActivity(): Activity {
        // Fails with a null-pointer exception if setActivity has not been called yet.
        return activity!!
    }

    // ──────────────── AppContext ────────────────

    private fun getAppContext(): Context {
        // Caches the application context on the first call; until then it needs the Activity to be
        // set.
        val ctx = appContext
        if (ctx != null) return ctx
        val current = activity!!
        val ctx2 = current.applicationContext
        appContext = ctx2
        return ctx2
    }

    // ──────────────── 按 ID 懒加载广告对象 ────────────────

    /** 从配置 JSON 中读取指定广告类型的 placement key，默认空字符串 */
    private fun readAdUnitId(adKind: String, adId: Int): String {
        // Holds the PluginHub class lock, so config lookups run one at a time with any other code
        // locking on that class.
        synchronized(PluginHub::class.java) {
            // Key is a fixed prefix, then the ID, an underscore and the kind, e.g. ID 3 and kind K
            // give prefix + "3_K".
            val key = StringFog.decrypt("") + adId + "_" + adKind
            val config = JsonConfigLoader.getConfig(getAppContext())
            // The current platform name from AdManager selects a sub-object of the config; a
            // missing config or platform section is logged but still ends in an empty result
            // below.
            val platformConfig = config?.optJSONObject(AdManager.getPlatform())
            if (platformConfig == null) {
                DebugLog.errorMessage(
                    AdEventType.TAG,
                    StringFog.decrypt("") + adId + "_" + adKind + StringFog.decrypt("")
                )
            }
            // A missing key gives an empty string, which callers treat as "kind not configured for
            // this ID".
            val adUnitId = platformConfig?.optString(key) ?: ""
            if (adUnitId.isEmpty()) return ""
            DebugLog.info(AdEventType.TAG, StringFog.decrypt("") + adId + "_" + adKind)
            return adUnitId
        }
    }

    /** 获取或创建 Interstitial 缓存槽中的广告实例 */
    private fun getInterstitialAd(adId: Int): BaseInterstitialAd? {
        // A cache hit skips the config read entirely.
        val ad = interstitialAds[adId]
        if (ad != null) return ad
        val adUnitId = readAdUnitId(StringFog.decrypt(""), adId)
        // Unconfigured IDs are not cached, so every probe of that kind reads the config again.
        if (TextUtils.isEmpty(adUnitId)) return null
        return BaseInterstitialAd.create(adUnitId).also {
            interstitialAds[adId] = it
        }
    }

    /** 获取或创建 Banner 缓存单槽 */
    private fun getBanner(adId: Int): AbstractBannerAd? {
        // Only one banner is cached at a time: asking for another ID replaces the slot, and asking
        // for the earlier ID again builds a fresh instance.
        val cached = bannerSlot
        if (cached != null && cached.first == adId) return cached.second
        val adUnitId = readAdUnitId(StringFog.decrypt(""), adId)
        if (TextUtils.isEmpty(adUnitId)) return null
        // When create returns null the slot keeps its previous banner.
        return AbstractBannerAd.create(adUnitId)?.also {
            bannerSlot = Pair(adId, it)
        }
    }

    /** 获取或创建 Native 广告缓存条目 */
    private fun getNativeAd(adId: Int): BaseNativeAd? {
        val ad = nativeAds[adId]
        if (ad != null) return ad
        val adUnitId = readAdUnitId(StringFog.decrypt(""), adId)
        if (TextUtils.isEmpty(adUnitId)) return null
        // create may return null; then nothing is cached and the next call retries.
        val nativeAd = BaseNativeAd.create(adUnitId) ?: return null
        nativeAds[adId] = nativeAd
        return nativeAd
    }

    /** 获取或创建 RewardedVideo 缓存条目 */
    private fun getRewardedVideoAd(adId: Int): ActivityAdBase? {
        val ad = rewardedVideoAds[adId]
        if (ad != null) return ad
        val adUnitId = readAdUnitId(StringFog.decrypt(""), adId)
        if (TextUtils.isEmpty(adUnitId)) return null
        return ActivityAdBase.create(adUnitId).also {
            rewardedVideoAds[adId] = it
        }
    }

    // ──────────────── 各类回调监听器的懒加载 ────────────────

    private fun getBannerCallback(adId: Int): AdListener =
        bannerCallbacks.getOrPut(adId) { AdEventListener(adId) }

    /**
     * getOrPut returns the same listener object for an ID each time, so repeated addListener calls
     * across load and show pass one instance per ID.
     */
    private fun getRewardCallback(adId: Int): AdListener =
        rewardCallbacks.getOrPut(adId) { AdEventListener(adId) }

    private fun getNativeCallback(adId: Int): AdListener =
        nativeCallbacks.getOrPut(adId) { AdEventListener(adId) }

    /**
     * Rewarded video ads take a VideoEventListener rather than an AdListener, so they use their
     * own map of AdEventForwarder objects.
     */
    private fun getRewardedVideoListener(adId: Int): VideoEventListener =
        rewardedVideoListeners.getOrPut(adId) { AdEventForwarder(adId) }

    // ──────────────── 视图创建与销毁 ────────────────

    /**
     * 若 ID 对应的 FrameLayout 不存在则创建并挂载到根布局，如果根布局为空还可以先建立根布局。
     * 此处用于 Native 广告的 FrameLayout 载体挂载。
     */
    @Synchronized
    private fun getOrCreateFrameLayout(adId: Int): FrameLayout? {
        // Returns the cached layout first, so the root and child are built once per ID.
        val existing = frameLayouts[adId]
        if (existing != null) return existing

        DebugLog.debug(
            AdEventType.TAG,
            StringFog.decrypt("") + adId + ")"
        )
        // Declared outside the try so the finally block can tell whether creation got this far.
        var frameLayout: FrameLayout? = null
        try {
            frameLayout = FrameLayout(getActivity())
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The root is created lazily and added to the Activity content view only once, after
            // its first child is attached, sharing the same rootLayout field as
            // createBannerContainer.
            var justCreatedRoot = false
            if (rootLayout == null) {
                justCreatedRoot = true
                rootLayout = FrameLayout(getActivity())
            }
            // The child starts as WRAP_CONTENT; applyLayoutConfig later sets its position and
            // size.
            rootLayout!!.addView(frameLayout, layoutParams)
            if (justCreatedRoot) {
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                getActivity().addContentView(rootLayout, params)
            }
            // Cached only on success, so a failed attempt is retried on the next call.
            frameLayouts[adId] = frameLayout
            return frameLayout
        } catch (e: Exception) {
            // On any exception nothing is cached for the ID and callers get null.
            e.printStackTrace()
            return null
        } finally {
            // Runs after both the return and the exception path, logging a warning when the root
            // or the child layout is still missing.
            if (rootLayout == null) {
                DebugLog.warn(
                    AdEventType.TAG,
                    StringFog.decrypt("")
                )
            } else if (frameLayout == null) {
                DebugLog.warn(
                    AdEventType.TAG,
                    StringFog.decrypt("")
                )
            }
        }
    }

    /**
     * 创建 Banner 包装容器并添加到根布局顶部或底部。
     * @param isTop true = 顶部横幅，false = 底部横幅
     */
    @Synchronized
    private fun createBannerContainer(isTop: Boolean, marginL: Int, marginR: Int, marginT: Int, marginB: Int) {
        // Only one banner container is ever built; later calls with other alignment or margins are
        // ignored.
        if (bannerWrapper != null) return
        DebugLog.debug(
            AdEventType.TAG,
            StringFog.decrypt("") + isTop + StringFog.decrypt("") + marginL + StringFog.decrypt("") + marginR + StringFog.decrypt("") + marginT + StringFog.decrypt("") + marginB + ")"
        )
        try {
            // 创建 Banner 内容 View（高度固定 50dp）
            bannerView = FrameLayout(getActivity())
            // Height is 50dp converted to pixels, e.g. density 2.625 gives 131 px, and the margins
            // inset the banner inside the wrapper.
            val contentLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(getAppContext(), 50))
            contentLp.leftMargin = marginL
            contentLp.rightMargin = marginR
            contentLp.topMargin = marginT
            contentLp.bottomMargin = marginB

            // 包装容器
            val wrapper = FrameLayout(getActivity())
            bannerWrapper = wrapper
            wrapper.addView(bannerView, contentLp)

            // 将包装容器对齐到顶部或底部，并添加到根布局
            val wrapperLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(getAppContext(), 50))
            // Pins the wrapper to the top or bottom edge of the full-screen root, centered
            // horizontally.
            wrapperLp.gravity = (if (isTop) Gravity.TOP else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL
            var justCreatedRoot = false
            if (rootLayout == null) {
                justCreatedRoot = true
                rootLayout = FrameLayout(getActivity())
            }
            // Shares rootLayout with getOrCreateFrameLayout, so banner and native layouts end up
            // as siblings under one root.
            rootLayout!!.addView(bannerWrapper, wrapperLp)
            if (justCreatedRoot) {
                val rootLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                getActivity().addContentView(rootLayout, rootLp)
            }
        } catch (e: Exception) {
            // Fields assigned before a failure stay assigned, so the finally block and
            // parseAndShowBanner check bannerWrapper and bannerView separately.
            e.printStackTrace()
        } finally {
            // Warnings only; the method has no return value, and callers test the fields
            // afterwards.
            if (rootLayout == null) {
                DebugLog.warn(
                    AdEventType.TAG,
                    StringFog.decrypt("")
                )
            } else {
                if (bannerWrapper == null) {
                    DebugLog.warn(AdEventType.TAG, StringFog.decrypt(""))
                }
                if (bannerView == null) {
                    DebugLog.warn(
                        AdEventType.TAG,
                        StringFog.decrypt("")
                    )
                }
            }
        }
    }

    // ──────────────── 广告加载与展示 ────────────────

    /** 根据 ID 懒加载并展示 Native 广告 */
    private fun showNativeAd(adId: Int, key: String?) {
        // Returns silently when the Activity is finishing; throws if no Activity was set.
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + adId)
        if (!isActivityAlive()) {
            return
        }
        // The rest of the work runs in showNativeAdAsync through ThreadUtils.runOrPost.
        ThreadUtils.runOrPost(
            Runnable { showNativeAdAsync(this, adId, key) })
    }

    /**
     * Steps are load into the ID's FrameLayout, attach the listener, show, then make the layout
     * visible.
     */
    private fun showNativeAdAsync(viewManager: AdViewManager, adId: Int, key: String?) {
        try {
            val ad = viewManager.getNativeAd(adId)
            if (ad == null) return
            val fl = viewManager.getOrCreateFrameLayout(adId)
            // The value read under BANNER_HEIGHT_KEY is passed to load as the layout id; only
            // positive values go ahead.
            val layoutId = PluginHub.queryInt(
                AdEventType.BANNER_HEIGHT_KEY,
                adId,
                ""
            )
            // If either the layout or the layout id is missing, nothing is loaded or shown and no
            // error is logged.
            if (fl != null && layoutId > 0) {
                ad.load(fl, layoutId)
                ad.addListener(viewManager.getNativeCallback(adId))
                ad.show(viewManager.parseParams(key))
                viewManager.setLayoutVisible(adId, true)
            }
        } catch (e: Exception) {
            // Exceptions are printed and dropped, so callers get no failure signal.
            e.printStackTrace()
        }
    }

    /** 在主线程按类型加载广告并挂载对应的回调监听器 */
    private fun loadAdAsync(adId: Int) {
        // Loading happens in loadAd, handed to ThreadUtils.runOrPost.
        ThreadUtils.runOrPost(Runnable { loadAd(this, adId) })
    }

    /**
     * Loads only the first configured kind for the ID, e.g. an ID configured for both interstitial
     * and banner loads only the interstitial.
     */
    private fun loadAd(viewManager: AdViewManager, id: Int) {
        try {
            val interstitial = viewManager.getInterstitialAd(id)
            if (interstitial != null) {
                interstitial.load()
                // The listener is attached after load is started.
                interstitial.addListener(viewManager.getRewardCallback(id))
                return
            }
            val rewardedVideo = viewManager.getRewardedVideoAd(id)
            if (rewardedVideo != null) {
                rewardedVideo.loadAd()
                rewardedVideo.addListener(viewManager.getRewardedVideoListener(id))
                return
            }
            val bannerAd = viewManager.getBanner(id)
            if (bannerAd != null) {
                bannerAd.load()
                bannerAd.addListener(viewManager.getBannerCallback(id))
                return
            }
            val nativeAd = viewManager.getNativeAd(id)
            if (nativeAd != null) {
                // A native load also creates and mounts the ID's FrameLayout if needed.
                val fl = viewManager.getOrCreateFrameLayout(id)
                val layoutId =
                    PluginHub.queryInt(AdEventType.BANNER_HEIGHT_KEY, id, "")
                if (fl != null && layoutId > 0) {
                    nativeAd.load(fl, layoutId)
                    nativeAd.addListener(viewManager.getNativeCallback(id))
                }
                return
            }
            // Reached only when no kind is configured for the ID; an error is logged and nothing
            // happens.
            DebugLog.errorMessage(
                AdEventType.TAG,
                StringFog.decrypt("") + id + StringFog.decrypt("")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 展示 ActivityAdBase 广告 */
    private fun showRewardedVideo(adId: Int, key: String?): Boolean {
        // Only the rewarded video kind is tried here, with no fallback to other kinds and no load
        // on failure.
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + adId)
        try {
            val rewardedVideo = getRewardedVideoAd(adId)
            if (rewardedVideo != null) {
                rewardedVideo.addListener(getRewardedVideoListener(adId))
                return rewardedVideo.showNow(parseParams(key))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * When nothing could be shown, a load is scheduled so a later show for the same ID can
     * succeed; the returned value is still the failed show result.
     */
    private fun showOrLoad(adId: Int, key: String?): Boolean {
        val status = showAd(adId, key)
        if (!status) loadAdAsync(adId)
        return status
    }

    /**
     * Returns null for any action it does not recognise, so the caller can tell "not handled"
     * apart from false.
     */
    override fun readBoolean(action: String?, adId: Int, key: String?): Boolean? {
        if (action.equals(AdEventType.QUERY_SHOW_OR_LOAD, ignoreCase = true)) {
            return showOrLoad(adId, key)
        }
        if (action.equals(AdEventType.QUERY_SHOW_VIEW, ignoreCase = true)) {
            return showRewardedVideo(adId, key)
        }
        if (action.equals(AdEventType.QUERY_IS_READY, ignoreCase = true)) {
            return isAdReady(adId)
        }
        if (action.equals(AdEventType.QUERY_SHOW, ignoreCase = true)) {
            return showAd(adId, key)
        }
        if (action.equals(AdEventType.QUERY_CAN_HANDLE, ignoreCase = true)) {
            return canHandle(adId, key)
        }
        if (action.equals(AdEventType.QUERY_HAS_VIEW, ignoreCase = true)) {
            return hasChildViews(adId)
        }
        return null
    }

    /**
     * Always false, whatever the ID or key.
     */
    private fun canHandle(adId: Int, key: String?): Boolean {
        return false
    }

    /**
     * Only logs the action; no state changes.
     */
    override fun notifyEvent(action: String?, adId: Int, src: String?) {
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + action)
    }

    /**
     * All message actions are dispatched in handleAction.
     */
    override fun onMessage(action: String, adId: Int, arg2: Boolean, arg3: String?) {
        handleAction(this, action, adId, arg2, arg3)
    }

    /**
     * Action names are matched ignoring case; an unknown action does nothing.
     */
    private fun handleAction(viewManager: AdViewManager, action: String, adId: Int, flag: Boolean, arg: String?) {
        when {
            action.equals(AdEventType.ACTION_LOAD, ignoreCase = true) -> viewManager.loadAdAsync(adId)
            action.equals(AdEventType.ACTION_SHOW_BANNER, ignoreCase = true) -> viewManager.showBannerLater(adId, arg)
            action.equals(AdEventType.ACTION_SET_LAYOUT_VISIBLE, ignoreCase = true) -> viewManager.setLayoutVisible(adId, flag)
            action.equals(AdEventType.ACTION_SET_BANNER_VISIBLE, ignoreCase = true) -> viewManager.setBannerVisible(flag)
            action.equals(AdEventType.ACTION_PRELOAD, ignoreCase = true) -> viewManager.loadRewardedVideoAsync(adId)
            action.equals(AdEventType.ACTION_LOAD_AND_SHOW, ignoreCase = true) -> viewManager.loadAndShowRewardedVideoAsync(adId, arg)
            action.equals(AdEventType.ACTION_SHOW_NATIVE, ignoreCase = true) -> viewManager.showNativeAd(adId, arg)
            // A null argument is ignored rather than clearing the layout.
            action.equals(AdEventType.ACTION_SET_LAYOUT, ignoreCase = true) -> {
                if (arg != null) {
                    viewManager.applyLayoutAsync(adId, arg)
                }
            }
            action.equals(AdEventType.ACTION_DESTROY, ignoreCase = true) -> viewManager.destroyAdAsync(adId)
            action.equals(AdEventType.ACTION_LOG_IMPRESSION, ignoreCase = true) -> viewManager.logAdImpression(adId, arg)
            action.equals(AdEventType.ACTION_LOG_EVENT, ignoreCase = true) -> viewManager.logAdEvent(adId, arg)
            // A null argument becomes an empty platform name before being passed on.
            action.equals(setPlatformAction, ignoreCase = true) -> {
                val finalPlatform = arg ?: ""
                AdManager.setPlatform(finalPlatform)
            }
            else -> {
            }
        }
    }


    /** 异步应用布局配置（x/y/width/height 像素值） */
    @Synchronized
    private fun applyLayoutAsync(adId: Int, configJson: String?) {
        // @Synchronized covers only posting the task; the layout change itself runs later in
        // applyLayoutConfig.
        ThreadUtils.runOrPost(Runnable { applyLayoutConfig(configJson, this, adId) })
    }

    /** 解析 JSON 并更新 FrameLayout 的位置和尺寸 */
    private fun applyLayoutConfig(configJson: String?, viewManager: AdViewManager, adId: Int) {
        // Malformed JSON makes the JSONObject constructor throw, and this method does not catch
        // it.
        var obj: JSONObject? = null
        if (configJson != null) {
            obj = JSONObject(configJson)
        }
        if (obj == null) return

        // Missing keys give -1, which is treated as "leave unchanged".
        val posX = obj.optInt(StringFog.decrypt(""), -1)
        val posY = obj.optInt(StringFog.decrypt(""), -1)
        val widthVal = obj.optInt(StringFog.decrypt(""), -1)
        val heightVal = obj.optInt(StringFog.decrypt(""), -1)
        val fl = viewManager.getOrCreateFrameLayout(adId) ?: return

        // These are the params given when the layout was added to the root, WRAP_CONTENT at first.
        val lp = fl.layoutParams
        // Only positive values apply, so 0 also counts as unset; e.g. x = 100 and width = 0 moves
        // the layout to x 100 and keeps its old width.
        if (posX > 0) fl.x = posX.toFloat()
        if (posY > 0) fl.y = posY.toFloat()
        val newW = if (widthVal > 0) widthVal else lp.width
        val newH = if (heightVal > 0) heightVal else lp.height
        lp.width = newW
        lp.height = newH
        // Assigning the params back is what makes the new width and height take effect in layout.
        fl.layoutParams = lp
    }

    /** 将 arg3 中的 JSON 字符串解析为 HashMap（供广告的 load/show 方法使用） */
    private fun parseParams(json: String?): Map<String, String> {
        // Always returns a map, empty for null, empty or malformed input.
        val params = HashMap<String, String>()
        if (TextUtils.isEmpty(json)) return params
        try {
            val obj = JSONObject(json)
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    val value = obj.get(key)
                    // Each value is stringified, so {"a":1,"b":{"c":true}} gives a = "1" and b =
                    // "{\"c\":true}".
                    params[key] = value.toString()
                } catch (e: Exception) {
                    // 忽略无法读取的字段
                }
            }
        } catch (e: Exception) {
            // json 解析失败则返回空 Map
        }
        return params
    }

    /** 检查各类广告是否已就绪（依次按 Interstitial → RewardedVideo → Banner → Native 顺序探测） */
    private fun isAdReady(adId: Int): Boolean {
        // The first configured kind decides the answer, even if a later kind for the same ID is
        // ready.
        val interstitial = getInterstitialAd(adId)
        if (interstitial != null) return interstitial.isReadyToShow()
        val rewardedVideo = getRewardedVideoAd(adId)
        if (rewardedVideo != null) return rewardedVideo.isReadyToShow()
        val bannerAd = getBanner(adId)
        if (bannerAd != null) return bannerAd.isReadyToShow()
        val nativeAd = getNativeAd(adId)
        if (nativeAd != null) return nativeAd.isReadyToShow()
        return false
    }

    /** 展示已缓存广告（按 Interstitial → RewardedVideo → Banner → Native 顺序探测） */
    private fun showAd(adId: Int, key: String?): Boolean {
        // Shows only the first configured kind and returns that kind's result.
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + adId)
        try {
            val interstitial = getInterstitialAd(adId)
            if (interstitial != null) {
                interstitial.addListener(getRewardCallback(adId))
                return interstitial.show(parseParams(key))
            }
            val rewardedVideo = getRewardedVideoAd(adId)
            if (rewardedVideo != null) {
                rewardedVideo.addListener(getRewardedVideoListener(adId))
                return rewardedVideo.showNow(parseParams(key))
            }
            val bannerAd = getBanner(adId)
            if (bannerAd != null) {
                // The banner wrapper is made visible before the show attempt.
                setBannerVisible(true)
                bannerAd.addListener(getBannerCallback(adId))
                // If the banner container was never created, the non-null assertion throws and the
                // catch below returns false.
                return bannerAd.showIfReady(bannerView!!, parseParams(key))
            }
            val nativeAd = getNativeAd(adId)
            // Native show needs an existing FrameLayout for the ID; it does not create one.
            if (nativeAd != null && frameLayouts[adId] != null) {
                setLayoutVisible(adId, true)
                nativeAd.addListener(getNativeCallback(adId))
                return nativeAd.show(parseParams(key))
            }
            return false
        } catch (e: Exception) {
            // Any exception while showing ends in false after logging the message.
            DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + e.message)
            e.printStackTrace()
            return false
        }
    }

    // ──────────────── 活动生命周期辅助方法 ────────────────

    private fun isActivityAlive(): Boolean {
        // Throws if no Activity has been set.
        return !activity!!.isFinishing
    }

    /**
     * Skipped when the Activity is finishing; otherwise the banner is built after a 2000 ms delay.
     */
    private fun showBannerLater(adId: Int, key: String?) {
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + adId)
        if (!isActivityAlive()) return
        ThreadUtils.postDelayed(
            Runnable { parseAndShowBanner(key, this, adId) },
            2000
        )
    }

    private fun parseAndShowBanner(key: String?, viewManager: AdViewManager, bannerId: Int) {
        try {
            var obj: JSONObject? = null
            // Malformed JSON throws here and is caught at the end of the method.
            if (key != null) obj = JSONObject(key)
            // A nested object is turned back into JSON text and later parsed by parseParams; when
            // missing, the empty string gives an empty map.
            val bannerKey = obj?.optJSONObject(StringFog.decrypt(""))?.toString() ?: ""
            val isTop = obj?.optBoolean(StringFog.decrypt("")) ?: false
            var marginL = obj?.optInt(StringFog.decrypt("")) ?: 0
            var marginR = obj?.optInt(StringFog.decrypt("")) ?: 0
            var marginT = obj?.optInt(StringFog.decrypt("")) ?: 0
            var marginB = obj?.optInt(StringFog.decrypt("")) ?: 0
            // Negative margins are clamped to 0 before building the container.
            if (marginL < 0) marginL = 0
            if (marginR < 0) marginR = 0
            if (marginT < 0) marginT = 0
            if (marginB < 0) marginB = 0
            // Only the first call's alignment and margins take effect, because the container is
            // built once.
            viewManager.createBannerContainer(isTop, marginL, marginR, marginT, marginB)
            // Stops when building the container failed partway.
            if (viewManager.bannerWrapper == null || viewManager.bannerView == null) {
                DebugLog.debug(AdEventType.TAG, StringFog.decrypt(""))
                return
            }
            val ad = viewManager.getBanner(bannerId)
            if (ad != null) {
                viewManager.setBannerVisible(true)
                // The banner is loaded and shown into bannerView, and its listener is attached
                // after that call.
                ad.loadAndShow(viewManager.getActivity(), viewManager.bannerView!!, viewManager.parseParams(bannerKey))
                ad.addListener(viewManager.getBannerCallback(bannerId))
            }
        } catch (e: Exception) {
            DebugLog.debug(AdEventType.TAG, e.message ?: "")
            e.printStackTrace()
        }
    }

    /**
     * When no rewarded video is configured for the ID, both calls are skipped.
     */
    private fun loadAndShowRewardedVideo(viewManager: AdViewManager, adId: Int, key: String?) {
        try {
            val ad = viewManager.getRewardedVideoAd(adId)
            ad?.addListener(viewManager.getRewardedVideoListener(adId))
            ad?.loadAndShow(viewManager.getActivity(), viewManager.parseParams(key))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The change is applied in applyBannerVisibility through ThreadUtils.runOrPost.
     */
    private fun setBannerVisible(isVisible: Boolean) {
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + isVisible)
        try {
            ThreadUtils.runOrPost(Runnable { applyBannerVisibility(this, isVisible) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applyBannerVisibility(viewManager: AdViewManager, isVisible: Boolean) {
        val cached = viewManager.bannerSlot
        // Does nothing until some banner has been cached in the slot, and nothing if the container
        // is missing.
        if (cached?.second == null) return
        val wrapper = viewManager.bannerWrapper ?: return
        if (viewManager.bannerView == null) return
        // GONE also removes the wrapper from layout, so it takes no space while hidden.
        wrapper.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /** 可见性控制：找到指定 ID 的 FrameLayout 并设置可见性 */

    private fun setLayoutVisible(adId: Int, visibility: Boolean) {
        // The change is applied in setLayoutVisibility through ThreadUtils.runOrPost.
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + adId + StringFog.decrypt("") + visibility)
        try {
            ThreadUtils.runOrPost(Runnable { setLayoutVisibility(this, adId, visibility) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls getOrCreateFrameLayout, so hiding an ID that has no layout still creates and mounts an
     * empty one.
     */
    private fun setLayoutVisibility(viewManager: AdViewManager, adId: Int, isVisible: Boolean) {
        val fl = viewManager.getOrCreateFrameLayout(adId) ?: return
        fl.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Only loads; unlike loadAd, no listener is attached here.
     */
    private fun loadRewardedVideo(viewManager: AdViewManager, adId: Int) {
        try {
            viewManager.getRewardedVideoAd(adId)?.loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cleanup runs in destroyAd through ThreadUtils.runOrPost.
     */
    private fun destroyAdAsync(adId: Int) {
        ThreadUtils.runOrPost(Runnable { destroyAd(this, adId) })
    }

    /**
     * Only native and banner ads are cleared, and their objects stay cached; getBanner may build a
     * new banner here if the slot holds another ID.
     */
    private fun destroyAd(viewManager: AdViewManager, adId: Int) {
        viewManager.getNativeAd(adId)?.onCleared()
        viewManager.getBanner(adId)?.onCleared()
    }

    /** 将密度无关像素（dp）转换为像素（px）*/
    private fun dpToPx(context: Context, dp: Int): Int {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 50dp at
        // density 2.625 is 131.25 + 0.5, giving 131.
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Preload covers the rewarded video kind only.
     */
    private fun loadRewardedVideoAsync(adId: Int) {
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + adId)
        ThreadUtils.runOrPost(Runnable { loadRewardedVideo(this, adId) })
    }

    /**
     * Loading and showing happen in one call on the rewarded video object, with the listener
     * attached before it.
     */
    private fun loadAndShowRewardedVideoAsync(adId: Int, key: String?) {
        DebugLog.debug(AdEventType.TAG, StringFog.decrypt("") + adId)
        ThreadUtils.runOrPost(Runnable { loadAndShowRewardedVideo(this, adId, key) })
    }

    /**
     * Runs on the caller's thread; only the first configured kind gets the impression, with key
     * parsed into a map.
     */
    private fun logAdImpression(adId: Int, key: String?) {
        DebugLog.info(AdEventType.TAG, StringFog.decrypt("") + adId)
        val interstitial = getInterstitialAd(adId)
        if (interstitial != null) {
            interstitial.logImpression(parseParams(key))
            return
        }
        val rewardedVideo = getRewardedVideoAd(adId)
        if (rewardedVideo != null) {
            rewardedVideo.logImpression(parseParams(key))
            return
        }
        val bannerAd = getBanner(adId)
        if (bannerAd != null) {
            bannerAd.logImpression(parseParams(key))
            return
        }
        val nativeAd = getNativeAd(adId)
        if (nativeAd != null) {
            nativeAd.logImpression(parseParams(key))
        }
    }

    /**
     * Same kind order and first-match rule as logAdImpression.
     */
    private fun logAdEvent(adId: Int, key: String?) {
        DebugLog.info(AdEventType.TAG, StringFog.decrypt("") + adId)
        val interstitial = getInterstitialAd(adId)
        if (interstitial != null) {
            interstitial.logEvent(parseParams(key))
            return
        }
        val rewardedVideo = getRewardedVideoAd(adId)
        if (rewardedVideo != null) {
            rewardedVideo.logEvent(parseParams(key))
            return
        }
        val bannerAd = getBanner(adId)
        if (bannerAd != null) {
            bannerAd.logEvent(parseParams(key))
            return
        }
        val nativeAd = getNativeAd(adId)
        if (nativeAd != null) {
            nativeAd.logEvent(parseParams(key))
        }
    }

    /**
     * Each lifecycle callback is forwarded to LifecycleDispatcher together with this manager.
     */
    override fun onActivityCreated(activity: Activity) {
        LifecycleDispatcher.onActivityCreated(this, activity)
    }

    override fun onActivityStarted(activity: Activity) {
        LifecycleDispatcher.onActivityStarted(this, activity)
    }

    override fun onActivityFocusChanged(activity: Activity, hasFocus: Boolean) {
        LifecycleDispatcher.onActivityFocusChanged(this, activity, hasFocus)
    }

    override fun onResume(activity: Activity) {
        LifecycleDispatcher.onResumed(this, activity)
    }

    override fun onPause(activity: Activity) {
        LifecycleDispatcher.onPaused(this, activity)
    }

    override fun onActivityStopped(activity: Activity) {
        LifecycleDispatcher.onActivityStopped(this, activity)
    }

    /**
     * Always null for integer reads.
     */
    override fun readInt(name: String?, adId: Int, extra: String?): Int? {
        return null
    }

    /**
     * These typed reads are handed to DefaultDispatch with this manager.
     */
    override fun readLong(name: String?, adId: Int, extra: String?): Long? {
        return DefaultDispatch.readLong(this, name, adId, extra)
    }

    override fun readString(name: String?, adId: Int, extra: String?): String? {
        return DefaultDispatch.readString(this, name, adId, extra)
    }

    override fun readFloat(name: String?, adId: Int, extra: String?): Float? {
        return DefaultDispatch.readFloat(this, name, adId, extra)
    }

    override fun readObject(name: String?, adId: Int, extra: String?): Any? {
        return DefaultDispatch.readObject(this, name, adId, extra)
    }

    override fun readDouble(name: String?, adId: Int, extra: String?): Double? {
        return DefaultDispatch.readDouble(this, name, adId, extra)
    }

    override fun testFlag(name: String?, callerId: String?, callerIndex: Int): Boolean? {
        return DefaultDispatch.testFlag(this, name, callerId, callerIndex)
    }

    override fun dispatchCall(name: String?, adId: Int, boolValue: Boolean, arg4: String?, participant: Any?) {
        DefaultDispatch.dispatchCall(this, name, adId, boolValue, arg4, participant)
    }

    /**
     * Accepts the report config and does nothing with it.
     */
    override fun fillReport(config: JSONObject?) {
        return
    }

}
