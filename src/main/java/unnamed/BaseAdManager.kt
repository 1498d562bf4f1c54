/*
 * Base class for one ad unit that logs load, show and revenue events and enforces a frequency cap.
 * Every event bundle starts from createBaseBundle with the ad unit id and getAdType. buildAdBundle
 * adds the load id that loadAd stores, so all events of one load attempt share it. loadAd arms a
 * one-second timeout on a main-looper Handler, which reports LOAD_TIMEOUT to the loading dialog
 * and to the listeners unless cancelPending or a newer loadAd clears it first. For the capped ad
 * type, incrementDailyCount and isCoolingDown share a stored daily count and last-shown time,
 * which they check against the remote cooldown and daily limit.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.applovin.exoplayer2.ui.StringFog
import com.applovin.mediation.MaxAd

import java.util.Calendar
import java.util.UUID

abstract class BaseAdManager(@JvmField val adUnitId: String)
{
    /**
     * These fields are JvmField and protected, so subclasses write them directly; the properties
     * further down expose them to other callers.
     */
    @JvmField protected var loadRunning = false
    @JvmField protected var ready = false
    @JvmField protected val maxRetries = 3

    @JvmField protected var showPending = false
    @JvmField protected var extras: Map<String, Any>? = null

    private val storage = PreferenceStore.getInstance(AdManager.getAppContext(), StringFog.decrypt(""))
    @JvmField protected val listeners = mutableSetOf<AdListener>()

    @JvmField protected var loadingDialog: LoadingDialog? = null
    private val messageId: Int = 1


    private var timeoutHandler: Handler? = null

    private val lastShownKey = StringFog.decrypt("")
    private val dailyCountKey = StringFog.decrypt("")
    private val cooldownKey = StringFog.decrypt("")

    /**
     * Both limits are read once, at construction, so later remote changes do not reach an existing
     * instance.
     */
    private var cooldownMinutes = RemoteConfig.getInt(cooldownKey, 0)
    private var maxDailyCount = RemoteConfig.getInt(dailyCountKey, 0)

    companion object {
        @JvmField val CAPPED_AD_TYPE: String = StringFog.decrypt("")
        @JvmField val PREFS_NAME: String = StringFog.decrypt("")
        @JvmField val EVENT_LOAD_START: String = StringFog.decrypt("")
        @JvmField val EVENT_SHOW: String = StringFog.decrypt("")
        @JvmField val EVENT_REVENUE: String = StringFog.decrypt("")
    }

    abstract fun getAdType(): String



    open fun loadAd()
    {
        // A new random id for each attempt replaces the previous one for this ad unit and tags
        // every bundle built afterwards by buildAdBundle.
        AdEventTracker.putLoadId(adUnitId, UUID.randomUUID().toString())

        val initBundle = createBaseBundle()
        initBundle.putInt(StringFog.decrypt(""), 0)
        EventLogger.logEvent(StringFog.decrypt(""), initBundle)

        val loadBundle = buildAdBundle()
        EventLogger.logEventDirect(StringFog.decrypt(""), loadBundle)

        // Clears any timeout left over from an earlier attempt, so only the newest load can time
        // out.
        timeoutHandler?.removeCallbacksAndMessages(null)
        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
        // The handler is created on the first load and reused for later ones.
        if (timeoutHandler == null)
        {
            // Fires one second after loading starts and reports the load as timed out
            timeoutHandler = object : Handler(Looper.getMainLooper())
            {
                override fun handleMessage(msg: Message)
                {
                    if (msg.what == messageId)
                    {
                        DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + adUnitId + StringFog.decrypt("") + getAdType())
                        val errorBundle = buildAdBundle()
                        errorBundle.putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(getAdUnitId(), StringFog.decrypt("")))
                        EventLogger.logEvent(StringFog.decrypt(""), errorBundle)


                        // Only a show that is waiting on this load gets its flag cleared and the
                        // dialog dismissed; the listeners below are told of the failure in every
                        // case.
                        if (isShowPending)
                        {
                            isShowPending = false
                            AdEventTracker.logEvent(this@BaseAdManager, EventState.LOAD_TIMEOUT)
                            getLoadingDialog()?.dismissWithError(EventState.LOAD_TIMEOUT.label)
                        }

                        for (listener in getListeners())
                            listener.onShowFailed(EventState.LOAD_TIMEOUT)
                    }
                }
            }
        }

        // The message carries what = messageId (1), which handleMessage checks, and the ad unit id
        // as obj; it is delivered after 1000 ms.
        timeoutHandler?.let {
            val message = Message()
            message.obj = getAdUnitId()
            message.what = getMessageId()
            it.sendMessageDelayed(message, 1000)
        }
    }

    open fun onCleared()
    {
    }

    abstract fun showAd(extras: Map<String, Any>?)

    open fun isReadyToShow(): Boolean
    {
        val showBundle = createBaseBundle()
        // Records ready as 1 or 0 under two keys before returning the flag.
        showBundle.putInt(StringFog.decrypt(""), if (isReady) 1 else 0)
        showBundle.putInt(StringFog.decrypt(""), if (isReady) 1 else 0)
        EventLogger.logEvent(StringFog.decrypt(""), showBundle)

        return ready
    }

    fun buildDebugInfo(ad: MaxAd?, extras: Map<String, Any>?, context: Activity): String
    {
        val userId = AnalyticsCore.getUserId()
        // Kotlin string concatenation turns a null ad, a missing extras key or a null user id into
        // the text "null" and does not fail.
        return (StringFog.decrypt("") +
                ad?.networkPlacement +
                StringFog.decrypt("") +
                extras?.get(StringFog.decrypt("")) +
                StringFog.decrypt("") +
                PackageInfo2.getVersionName(context, context.packageName) +
                StringFog.decrypt("") +
                StorageFacade.getLevel() +
                StringFog.decrypt("") +
                DeviceInfo2.getUserAgent(context.applicationContext) +
                StringFog.decrypt("") +
                userId +
                StringFog.decrypt("") +
                DeviceInfo2.getDeviceModel(context.applicationContext))
    }


    /**
     * Null data gives revenue 0.0 and empty placement and network strings. One field takes the ad
     * unit id of the passed manager, while the base bundle uses this manager's id.
     */
    fun buildRevenueBundle(ad: BaseAdManager, d: AdRevenueData?): Bundle
    {
        val revenueBundle = createBaseBundle()
        revenueBundle.putString(StringFog.decrypt(""), ad.getAdUnitId())
        revenueBundle.putDouble(StringFog.decrypt(""), d?.revenue ?: 0.0)
        revenueBundle.putString(StringFog.decrypt(""), d?.placement ?: "")
        revenueBundle.putString(StringFog.decrypt(""), AdEventTracker.classifyNetwork(d?.networkName ?: ""))
        revenueBundle.putString(StringFog.decrypt(""), d?.networkName ?: "")
        return revenueBundle
    }

    fun incrementDailyCount()
    {
        // Only the capped ad type is counted, which matches isCoolingDown always returning false
        // for other types.
        if (getAdType() == CAPPED_AD_TYPE)
        {
            var count = storage.getInt(dailyCountKey, 0)
            count += 1
            storage.putInt(dailyCountKey, count)

            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + count + StringFog.decrypt(""))

            storage.putLong(lastShownKey, System.currentTimeMillis())
        }
    }

    // True while the cooldown since the last show is running or the daily limit is used up
    fun isCoolingDown(): Boolean
    {
        if (getAdType() != CAPPED_AD_TYPE)
            return false

        val lastTime = storage.getLong(lastShownKey, 0)

        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()
        // With no recorded show, lastTime is 0 and the current time is used, so both calendars
        // fall on the same day and the count is kept.
        calendar1.timeInMillis = if (lastTime == 0L) System.currentTimeMillis() else lastTime
        calendar2.timeInMillis = System.currentTimeMillis()
        // A show on an earlier day resets the stored count to 0 before the limit check.
        if (!Counter.isSameDay(calendar1, calendar2))
        {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt(""))
            storage.putInt(dailyCountKey, 0)
        }

        // Example: cooldownMinutes 5 gives 300000 ms; a show 2 minutes ago gives 120000, which is
        // below that, so the result is true. With lastTime 0 the difference is the whole epoch
        // time, so the cooldown passes.
        val timeSince = System.currentTimeMillis() - lastTime
        val cooldownMillis = cooldownMinutes * 60_000L

        if (timeSince < cooldownMillis)
        {
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + cooldownMinutes + StringFog.decrypt(""))
            return true
        }

        // Example: maxDailyCount 3 and a count of 3 leave 0, so the limit is reached. When
        // maxDailyCount is 0, every check on a capped ad ends here with true.
        val currentCount = storage.getInt(dailyCountKey, 0)
        val remaining = maxDailyCount - currentCount

        if (remaining > 0)
            DebugLog.debug(StringFog.decrypt(""), StringFog.decrypt("") + remaining + StringFog.decrypt(""))

        return remaining <= 0
    }

    fun logStart()
    {
        val startBundle = createBaseBundle()
        EventLogger.logEvent(StringFog.decrypt(""), startBundle)
    }

    fun buildAdBundle(): Bundle
    {
        val impBundle = createBaseBundle()
        // The load id is the one loadAd last stored for this ad unit.
        impBundle.putString(StringFog.decrypt(""), AdEventTracker.getLoadId(getAdUnitId()))
        impBundle.putString(StringFog.decrypt(""), getAdUnitId())
        impBundle.putString(StringFog.decrypt(""), getAdUnitId())
        impBundle.putString(StringFog.decrypt(""), AdManager.getMediationType())
        impBundle.putString(StringFog.decrypt(""), AdManager.getProviderName())
        return impBundle
    }

    /**
     * logEvent and logImpression both send the base bundle plus ready as 1 or 0.
     */
    fun logEvent(extras: Map<String, Any>?)
    {
        val eventBundle = createBaseBundle()
        eventBundle.putInt(StringFog.decrypt(""), if (isReady) 1 else 0)
        EventLogger.logEvent(StringFog.decrypt(""), eventBundle)
    }

    fun logImpression(extras: Map<String, Any>?)
    {
        val eventBundle = createBaseBundle()
        eventBundle.putInt(StringFog.decrypt(""), if (isReady) 1 else 0)
        EventLogger.logEvent(StringFog.decrypt(""), eventBundle)
    }


    fun createBaseBundle(): Bundle
    {
        // Every bundle in this class starts here, so each event calls getAdType.
        val baseBundle = Bundle()
        baseBundle.putString(StringFog.decrypt(""), getAdUnitId())
        baseBundle.putString(StringFog.decrypt(""), getAdType())
        return baseBundle
    }

    fun cancelPending()
    {
        // Removes the pending load timeout, and any other message on this handler, while keeping
        // the handler for later loads.
        timeoutHandler?.removeCallbacksAndMessages(null)
    }

    var isLoadRunning: Boolean
        get() = loadRunning
        set(loadRunning1)
        {
            loadRunning = loadRunning1
        }

    var isReady: Boolean
        get() = ready
        set(ready1)
        {
            ready = ready1
        }

    var isShowPending: Boolean
        get() = showPending
        set(showPending1)
        {
            showPending = showPending1
        }

    fun getMaxRetries(): Int
    {
        return maxRetries
    }

    fun getExtras(): Map<String, Any>?
    {
        return extras
    }

    fun setExtras(extras: Map<String, Any>?)
    {
        this.extras = extras
    }

    fun getAdUnitId(): String
    {
        return adUnitId
    }

    fun getLoadingDialog(): LoadingDialog?
    {
        return loadingDialog
    }

    fun setLoadingDialog(loadingDialog: LoadingDialog?)
    {
        this.loadingDialog = loadingDialog
    }

    protected fun getMessageId(): Int
    {
        return messageId
    }

    /**
     * Returns the live set, so listeners added later are also reached by the timeout handler's
     * loop.
     */
    fun getListeners(): Set<AdListener>
    {
        return listeners
    }



}
