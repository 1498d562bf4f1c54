package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.internal.cache.tpPyu

/**
 * Device identity collection facade.
 * <p>
 * Gathers OAID, Shuzilm queryId, carrier, locale, environment,
 * root status and other device fields into a single map.
 */
object DeviceIdentifier {

    /** Query-id request timeout in seconds. */
    private val REQUEST_TIMEOUT_SEC = 5
    /** Handler message type: query timeout. */
    private val MSG_QUERY_TIMEOUT = 2
    /** Request state after the first result has arrived. */
    private val STATE_PENDING = 1
    /** Request state: completed. */
    private val STATE_DONE = 3

    /** In-memory store of all collected device fields. */
    private val deviceInfo = HashMap<String, Any>()

    /** Shared preferences used for queryId persistence. */
    private lateinit var prefs: SharedPreferences
    /** Editor for writing to shared preferences. */
    private lateinit var prefsEditor: SharedPreferences.Editor

    // Key passed to the Shuzilm SDK on init.
    private val sdkKey: String = tpPyu.qQwEo("")

    // Per-request state tracking.
    private val requestStates = ConcurrentHashMap<Int, AtomicInteger>()
    private val callbacks = ConcurrentHashMap<Int, (String) -> Unit>()
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_QUERY_TIMEOUT) {
                val queryId = readPref(ConfigKeys.queryIdPrefKey(), "")
                val reqId = msg.obj as Int
                if (queryId.isNotEmpty()) {
                    Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + reqId + tpPyu.qQwEo("") + queryId)
                    requestStates[reqId]?.set(STATE_DONE)
                    callbacks[reqId]?.let { it(queryId) }
                    callbacks.remove(reqId)
                } else {
                    Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + reqId + tpPyu.qQwEo(""))
                }
            }
        }
    }

    /**
     * Handle the queryId received from the Shuzilm SDK.
     */
    private fun onQueryIdReceived(reqId: Int, queryId: String) {
        Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + reqId + tpPyu.qQwEo("") + queryId)
        deviceInfo[ConfigKeys.queryIdKey()] = queryId
        writePref(ConfigKeys.queryIdPrefKey(), queryId)
        finishRequest(reqId)
    }

    /**
     * Write a string value to shared preferences.
     */
    private fun writePref(key: String, value: String) {
        prefsEditor.putString(key, value)
        prefsEditor.commit()
    }

    /**
     * Read a string value from shared preferences, returning [default] if absent.
     */
    private fun readPref(key: String, default: String): String =
        prefs.getString(key, default) ?: default

    /**
     * Request a Shuzilm queryId, with timeout protection.
     */
    fun fetchQueryId(context: Context, requestId: Int = 0, callback: (String) -> Unit) {
        val msg = Message()
        msg.obj = requestId
        msg.what = MSG_QUERY_TIMEOUT
        handler.sendMessageDelayed(msg, REQUEST_TIMEOUT_SEC * 1000L)
        requestStates[requestId] = AtomicInteger(0)
        callbacks[requestId] = callback
        Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + requestId + tpPyu.qQwEo(""))
        cn.shuzilm.core.Main.getQueryID(context.applicationContext, tpPyu.qQwEo(""), null, 1) { queryId ->
            onQueryIdReceived(requestId, queryId)
        }
    }

    /**
     * Finish a pending queryId request.
     */
    fun finishRequest(requestId: Int) {
        requestStates[requestId].let { it?.incrementAndGet() }
        val state = requestStates[requestId]?.get()
        when (state) {
            STATE_PENDING -> {
                handler.removeMessages(MSG_QUERY_TIMEOUT, requestId)
                val queryId = deviceInfo[ConfigKeys.queryIdKey()]?.toString()
                if (!queryId.isNullOrEmpty()) {
                    Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + requestId + tpPyu.qQwEo("") + callbacks.size)
                    for (it in callbacks) {
                        val key = it.key
                        it.value(queryId)
                        callbacks.remove(key)
                    }
                }
            }
            STATE_DONE -> {
                Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + requestId + tpPyu.qQwEo(""))
            }
            else -> {
                Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + requestId + tpPyu.qQwEo("") + state)
            }
        }
    }

    /**
     * Initialize the DeviceIdentifier and populate startup device info.
     *
     * @param context         Context used for preferences, package info and SDK init.
     * @param appIdKeyValue   Source of the app id value.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun initialize(context: Context, appIdKeyValue: KeyValuePair) {
        prefs = context.getSharedPreferences(ConfigKeys.prefsFileName(), Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()

        // App and device fields
        deviceInfo[ConfigKeys.packageNameKey()] = context.packageName
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        deviceInfo[ConfigKeys.versionCodeKey()] = packageInfo.versionCode
        deviceInfo[ConfigKeys.brandKey()] = Build.BRAND
        deviceInfo[ConfigKeys.modelKey()] = Build.MODEL
        deviceInfo[ConfigKeys.platformKey()] = tpPyu.qQwEo("")
        deviceInfo[ConfigKeys.countryKey()] = LocaleUtils.getCountry(context)
        deviceInfo[ConfigKeys.languageKey()] = LocaleUtils.language
        deviceInfo[ConfigKeys.oaidKey()] = ""
        deviceInfo[ConfigKeys.appIdKey()] = appIdKeyValue.value
        deviceInfo[ConfigKeys.emptyValueKey()] = ""

        // OAID fetch
        OaidFetcher.fetch(context) { oaid ->
            onOaidReceived(oaid)
        }

        deviceInfo[ConfigKeys.queryIdKey()] = ""

        // Initialize Shuzilm SDK for queryId
        val sdkId = tpPyu.qQwEo("")
        try {
            Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + sdkId)
            cn.shuzilm.core.Main.init(context.applicationContext, sdkKey)
            cn.shuzilm.core.Main.setConfig(tpPyu.qQwEo(""), tpPyu.qQwEo(""))
            cn.shuzilm.core.Main.setConfig(tpPyu.qQwEo(""), tpPyu.qQwEo(""))
        } catch (t: Throwable) {
            t.printStackTrace()
            Logger.logError(PreloadManager.getTag(), tpPyu.qQwEo("") + sdkId)
        }
        fetchQueryId(context, 0, EmptyCallback)

        deviceInfo[ConfigKeys.carrierKey()] = NetworkInfo.getCarrier(context)
        deviceInfo[ConfigKeys.settingNonZeroKey()] = SettingsChecker.isSettingNonZero(context)
        deviceInfo[ConfigKeys.settingPositiveKey()] = SettingsChecker.isSettingPositive(context)
        deviceInfo[ConfigKeys.envKey()] = EnvironmentInfo.collect()
        deviceInfo[ConfigKeys.rootKey()] = RootDetector.isRooted()
        deviceInfo[ConfigKeys.mccKey()] = LocaleUtils.getMcc(context)
        deviceInfo[ConfigKeys.storageKey()] = StorageInfo.internalStorage()
        deviceInfo[ConfigKeys.externalStorageKey()] = StorageInfo.externalStorage(context)
    }

    /**
     * Handle the OAID result.
     */
    private fun onOaidReceived(oaid: String) {
        Logger.logDebug(PreloadManager.getTag(), tpPyu.qQwEo("") + oaid)
        deviceInfo[ConfigKeys.oaidKey()] = oaid
    }

    /** Refresh the changing device fields and return the collected map. */
    fun collectDeviceInfo(): HashMap<String, Any> {
        val context = PreloadManager.getAppContext()
        deviceInfo[ConfigKeys.countryKey()] = LocaleUtils.getCountry(context)
        deviceInfo[ConfigKeys.languageKey()] = LocaleUtils.language
        deviceInfo[ConfigKeys.carrierKey()] = NetworkInfo.getCarrier(context)
        deviceInfo[ConfigKeys.settingNonZeroKey()] = SettingsChecker.isSettingNonZero(context)
        deviceInfo[ConfigKeys.settingPositiveKey()] = SettingsChecker.isSettingPositive(context)
        deviceInfo[ConfigKeys.envKey()] = EnvironmentInfo.collect()
        deviceInfo[ConfigKeys.rootKey()] = RootDetector.isRooted()
        deviceInfo[ConfigKeys.mccKey()] = LocaleUtils.getMcc(context)
        deviceInfo[ConfigKeys.storageKey()] = StorageInfo.internalStorage()
        deviceInfo[ConfigKeys.externalStorageKey()] = StorageInfo.externalStorage(context)
        return deviceInfo
    }

    /** Return the collected value for [key], or empty string if missing. */
    fun getInfo(key: String): String {
        return if (deviceInfo.containsKey(key)) deviceInfo[key].toString() else ""
    }

    /** No-op callback used when we only need to prime queryId. */
    object EmptyCallback : (String) -> Unit {
        override fun invoke(queryId: String) {}
    }
}
