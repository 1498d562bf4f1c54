/*
 * Keeps process-wide analytics state in a singleton. init stores the application context, starts
 * the config, tracking and storage helpers, increments a persisted launch counter, and then sets
 * up the event reporter. Each public getter first checks the started flag that init sets; before
 * init it returns a fixed fallback, and after init it delegates to RemoteConfig. Callbacks
 * registered through addListener hear about readiness or failure via notifyReady and notifyFailed.
 * ReportCallback turns the reporter's record calls into events built by StorageFacade and sent
 * through a null-guarded builder chain.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import okio.internal.cUBNLkC

/**
 * The suppression covers appContext, a Context held in a static field; init stores the application
 * context there rather than the caller's context.
 */
@SuppressLint("StaticFieldLeak")
object AnalyticsCore {
    @JvmField
    val logTag: String = cUBNLkC.EMHytTF("")
    /**
     * Returned unchanged by getVersionCode and never reassigned.
     */
    private val versionCode = 50500
    private val sdkName: String = cUBNLkC.EMHytTF("")
    /**
     * Assigned only in init, so reading it earlier throws UninitializedPropertyAccessException;
     * logConfiguration depends on this ordering.
     */
    lateinit var appContext: Context
        private set
    /**
     * Copy-on-write lists let notifyReady and notifyFailed iterate while other threads add
     * callbacks, without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<ResultCallback>()
    private val readyListeners = CopyOnWriteArrayList<ReadyListener>()
    /**
     * Stays 0 until init runs, so tryReport would then measure the time since the epoch rather
     * than since startup.
     */
    private var startTimeMillis = 0L
    /**
     * Null until init, so earlier writes through prefs?. are skipped.
     */
    private var prefs: PreferenceStore? = null
    private var userId: String = ""
    private var launchCount: Int = 0
    private var logLevel: Int = -1

    fun getVersionCode(): Int = versionCode
    fun getSdkName(): String = sdkName
    /**
     * Comes from StorageFacade's level, not from versionCode.
     */
    fun getSdkVersion(): Int = StorageFacade.getLevel()
    fun getUserId(): String = userId

    /**
     * The in-memory id is always updated, but it is persisted only after init has created prefs.
     */
    fun setUserId(id: String) {
        userId = id
        prefs?.putString(cUBNLkC.EMHytTF(""), id)
    }

    fun setLogLevel(level: Int) {
        logLevel = level
        // The level is kept here and also passed on to StorageFacade, so both hold the same value.
        StorageFacade.setLevel(level)
    }

    /**
     * Gate for every public read: when init has not run it logs an error and returns false, and
     * the caller then falls back to its default.
     */
    private fun checkStarted(): Boolean {
        if (!SessionTracker.analyticsStarted) {
            DebugLog.errorMessage(logTag, cUBNLkC.EMHytTF(""))
            return false
        }
        return true
    }

    fun init(context: Context) {
        // The flag is set before any other step, so checkStarted passes even if a later step of
        // init throws.
        SessionTracker.analyticsStarted = true
        appContext = context.applicationContext
        AppInitializer.initialize(context)
        startTimeMillis = System.currentTimeMillis()

        // Config and remote-config setup run before Tracker and storage, and all of them run
        // before the reporter is built, because the reporter reads its app key from ConfigManager.
        ConfigManager.init(context)
        RemoteConfig.setup(context)
        Tracker.startSession(appContext)
        StorageFacade.initStorage(appContext)
        Tracker.init(appContext)

        DebugLog.info(logTag, cUBNLkC.EMHytTF(""))

        prefs = PreferenceStore.getInstance(appContext, cUBNLkC.EMHytTF(""))
        prefs?.putStringIfAbsent(cUBNLkC.EMHytTF(""), "")
        // Launch count is the stored count plus one, written back right away. For example, a
        // stored 4 becomes 5, and a missing key gives 0 + 1 = 1. The !! throws if getInstance
        // returned null.
        launchCount = prefs!!.getInt(cUBNLkC.EMHytTF(""), 0) + 1
        prefs!!.putInt(cUBNLkC.EMHytTF(""), launchCount)
        DebugLog.debug(logTag, String.format(cUBNLkC.EMHytTF(""), launchCount))

        UploadManager.init(context)
        // The reporter is set up last, so any failure it rethrows leaves every earlier init step
        // already done.
        initReporter(context)
    }

    private fun initReporter(context: Context) {
        try {
            HandlerRegistry.register(DefaultHandler())
            EventReporter.setDebugEnabled(DebugLog.isLoggable())
            val config = ReporterConfig.Builder()
                .setAppKey(ConfigManager.getString(cUBNLkC.EMHytTF(""), ""))
                .setChannel(JsonConfigLoader.getChannel(context))
            // The built config carries the ConfigManager app key, with empty as the default, and
            // the channel read from JsonConfigLoader.
            EventReporter.init(context, config.build())
            EventReporter.setEventSink(ReportCallback())
        } catch (e: Throwable) {
            // The failure is only swallowed when the reporter classes are missing at runtime.
            try {
                // Touching the class literal throws when EventReporter cannot be loaded. If it
                // loads, the reporter exists and the original error is rethrown to init's caller.
                EventReporter::class.java.toString()
            } catch (missing: Throwable) {
                DebugLog.errorMessage(logTag, cUBNLkC.EMHytTF(""))
                return
            }
            throw e
        }
    }

    /**
     * Runs on the caller's thread. Each ResultCallback gets onSuccess first, then each
     * ReadyListener gets onReady.
     */
    fun notifyReady() {
        for (listener in listeners) listener.onSuccess()
        for (listener in readyListeners) listener.onReady()
    }

    /**
     * Before init the callback is logged and dropped. Otherwise it is kept, and if remote config
     * is already configured and notifyIfReady is true it gets onSuccess at once; a later
     * notifyReady calls it again.
     */
    fun addListener(callback: ResultCallback, notifyIfReady: Boolean) {
        if (!checkStarted()) return
        listeners.add(callback)
        if (notifyIfReady && RemoteConfig.isConfigured) callback.onSuccess()
    }

    /**
     * Reaches only the ResultCallback list; ReadyListeners are not told of failures.
     */
    fun notifyFailed(errorCode: String, message: String) {
        for (listener in listeners) listener.onFailed(errorCode, message)
    }

    /**
     * False both before init and while remote config is not yet configured, so callers cannot tell
     * these two cases apart.
     */
    fun isActive(): Boolean {
        if (!checkStarted()) return false
        return RemoteConfig.isConfigured
    }

    fun getSessionId(): String {
        return if (!checkStarted()) "" else RemoteConfig.sessionId
    }

    /**
     * The -1 fallback is also used as RemoteConfig's default, so a missing key, an uninitialised
     * SDK and a stored -1 all look the same.
     */
    fun getInt(key: String): Int {
        return if (!checkStarted()) -1 else RemoteConfig.getInt(key, -1)
    }

    fun getFloat(key: String): Float {
        return if (!checkStarted()) -1.0f else RemoteConfig.getFloat(key, -1.0f)
    }

    fun getServerTime(): Long {
        return if (!checkStarted()) -1L else RemoteConfig.getServerTime()
    }

    fun getStringValue(key: String): String {
        return if (!checkStarted()) "" else RemoteConfig.lookup(key)
    }

    fun getBoolean(key: String): Boolean {
        return if (!checkStarted()) false else RemoteConfig.getBoolean(key, false)
    }

    /**
     * Offline, the result is true and the load event is still sent. Online, the result is
     * Tracker.isEnabled(), and false returns at once without sending anything.
     */
    fun tryReport(context: Context): Boolean {
        var result: Boolean
        if (!NetworkUtil.isConnected(context)) {
            DebugLog.debug(logTag, cUBNLkC.EMHytTF(""))
            result = true
        } else {
            result = Tracker.isEnabled()
            if (!result) return false
            DebugLog.debug(logTag, cUBNLkC.EMHytTF(""))
        }

        // Elapsed time since init, taken as an absolute value so a clock moved backwards stays
        // positive. For example, init at 1000 ms and a call at 4500 ms give 3500.
        val duration = Math.abs(System.currentTimeMillis() - startTimeMillis)
        // Each builder step may return null, so every step reassigns and checks the builder. Once
        // it becomes null, no further fields are added and nothing is sent.
        var builder: EventBuilder? = StorageFacade.createLoadEvent(cUBNLkC.EMHytTF(""))
        if (builder != null) {
            builder = builder.putNumeric(cUBNLkC.EMHytTF(""), duration)
        }
        if (builder != null) {
            builder = builder.putNumeric(cUBNLkC.EMHytTF(""), duration)
        }
        if (builder != null) {
            builder.send()
        }
        return result
    }

    /**
     * Reads appContext, so it must run after init.
     */
    fun logConfiguration() {
        DebugLog.debug(logTag, cUBNLkC.EMHytTF(""))
        val config = appContext.getResources().getConfiguration()
        if (config != null) {
            java.lang.Integer.valueOf(config.mcc.toInt()).toString()
        }
    }

    /**
     * Maps each reporter callback onto a StorageFacade event. recordTriple and recordNested build
     * show events; the other four build load events carrying a fixed numeric 0.
     */
    class ReportCallback : EventSink {
        /**
         * Fields are added in order: event type, then dataKey, detail and extra as strings.
         */
        override fun recordTriple(eventType: Int, dataKey: String, detail: String, extra: String) {
            var builder: EventBuilder? = StorageFacade.createShowEvent(cUBNLkC.EMHytTF(""))
            if (builder != null) {
                builder = builder.putNumber(eventType)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), dataKey)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), detail)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), extra)
            }
            if (builder != null) {
                builder.send()
            }
        }

        override fun recordPair(eventType: Int, dataKey: String, detail: String) {
            var builder: EventBuilder? = StorageFacade.createLoadEvent(cUBNLkC.EMHytTF(""))
            if (builder != null) {
                builder = builder.putNumber(eventType)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), dataKey)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), detail)
            }
            if (builder != null) {
                // The fixed 0 is written in the same slot that the timed variants also fill with 0
                // before their own value.
                builder = builder.putNumeric(cUBNLkC.EMHytTF(""), 0)
            }
            if (builder != null) {
                builder.send()
            }
        }

        override fun recordTimed(eventType: Int, dataKey: String, detail: String, value: Long, label: String) {
            var builder: EventBuilder? = StorageFacade.createLoadEvent(cUBNLkC.EMHytTF(""))
            if (builder != null) {
                builder = builder.putNumber(eventType)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), dataKey)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), detail)
            }
            if (builder != null) {
                builder = builder.putNumeric(cUBNLkC.EMHytTF(""), 0)
            }
            if (builder != null) {
                // The caller's value follows the fixed 0, and the label follows that.
                builder = builder.putNumeric(cUBNLkC.EMHytTF(""), value)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), label)
            }
            if (builder != null) {
                builder.send()
            }
        }

        /**
         * Same chain as recordTimed, with note and tag appended after the label.
         */
        override fun recordTimedDetailed(eventType: Int, dataKey: String, detail: String, value: Long, label: String, note: String, tag: String) {
            var builder: EventBuilder? = StorageFacade.createLoadEvent(cUBNLkC.EMHytTF(""))
            if (builder != null) {
                builder = builder.putNumber(eventType)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), dataKey)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), detail)
            }
            if (builder != null) {
                builder = builder.putNumeric(cUBNLkC.EMHytTF(""), 0)
            }
            if (builder != null) {
                builder = builder.putNumeric(cUBNLkC.EMHytTF(""), value)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), label)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), note)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), tag)
            }
            if (builder != null) {
                builder.send()
            }
        }

        /**
         * Same as recordTimedDetailed without the note field.
         */
        override fun recordTimedTagged(eventType: Int, dataKey: String, detail: String, value: Long, label: String, tag: String) {
            var builder: EventBuilder? = StorageFacade.createLoadEvent(cUBNLkC.EMHytTF(""))
            if (builder != null) {
                builder = builder.putNumber(eventType)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), dataKey)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), detail)
            }
            if (builder != null) {
                builder = builder.putNumeric(cUBNLkC.EMHytTF(""), 0)
            }
            if (builder != null) {
                builder = builder.putNumeric(cUBNLkC.EMHytTF(""), value)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), label)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), tag)
            }
            if (builder != null) {
                builder.send()
            }
        }

        /**
         * A show event like recordTriple, with label and note appended after extra.
         */
        override fun recordNested(eventType: Int, dataKey: String, detail: String, extra: String, label: String, note: String) {
            var builder: EventBuilder? = StorageFacade.createShowEvent(cUBNLkC.EMHytTF(""))
            if (builder != null) {
                builder = builder.putNumber(eventType)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), dataKey)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), detail)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), extra)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), label)
            }
            if (builder != null) {
                builder = builder.putString(cUBNLkC.EMHytTF(""), note)
            }
            if (builder != null) {
                builder.send()
            }
        }
    }
}
