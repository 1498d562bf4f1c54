/*
 * Answers typed reads, writes and messages by key. A few keys are served from Tracker fields or
 * flags, and every other key goes to one SessionStore that is built on first access. Key
 * comparisons ignore case, and the first matching branch wins. A register message hooks the shared
 * listener into Tracker. After that, changes Tracker reports through onAttributionChanged are
 * pushed to the main plugin until an unregister message removes the listener. setActivity records
 * the activity and its application context.
 */
package unnamed

import android.app.Activity
import android.content.Context

import okio.internal.cUBNLkC

import org.json.JSONObject

/**
 * Returns tracker identifiers for a set of known keys and hands every other
 * value operation to a lazily created [SessionStore].
 *
 * Registers or unregisters a [Listener] with the [Tracker] on request; changes it
 * reports are forwarded to the main plugin's [EventSink.putValue].
 */
class SettingsBridge : EventSink, ActionHandler {

    // Application context taken from the activity passed to [setActivity].
    private var appContext: Context? = null

    // Activity passed to [setActivity].
    private var activity: Activity? = null

    // Keys recognised by this bridge.
    val primaryTag = cUBNLkC.EMHytTF("")
    val secondaryTag = cUBNLkC.EMHytTF("")
    private val enabledKey = cUBNLkC.EMHytTF("")
    private val clearCacheKey = cUBNLkC.EMHytTF("")
    private val deviceTokenKey = cUBNLkC.EMHytTF("")
    private val instanceIdKey = cUBNLkC.EMHytTF("")
    private val channelKey = cUBNLkC.EMHytTF("")
    private val sessionIdKey = cUBNLkC.EMHytTF("")
    private val appsFlyerIdKey = cUBNLkC.EMHytTF("")
    private val registerKey = cUBNLkC.EMHytTF("")
    private val unregisterKey = cUBNLkC.EMHytTF("")

    // Store that serves every key not handled here, created on first use.
    private val sessionLazy = lazy { SessionStore() }
    /**
     * Reading this getter is what builds the store; Kotlin's default lazy is synchronized, so
     * concurrent first calls still share one instance.
     */
    private val sessionStore: SessionStore
        get() = sessionLazy.value

    // Forwards each reported change to the main plugin under [primaryTag],
    // then stores an empty value under [secondaryTag].
    private val listener = object : Listener {
        override fun onAttributionChanged(value: String) {
            val plugin = PluginHub.getMainPlugin()
            // With no main plugin yet, the change is dropped rather than queued, so a plugin
            // registered later never receives it.
            if (plugin == null) {
                return
            }
            plugin.putValue(primaryTag, 1, value)
            // Runs after the primaryTag write, so the plugin already holds the new value when the
            // empty value is stored under secondaryTag.
            plugin.putValue(secondaryTag, 1, "")
        }
    }

    /**
     * Like the other plain delegates below, this handles no key locally, and every key reaches the
     * store unchanged.
     */
    override fun readLong(key: String?, type: Int, extra: String?): Long? {
        return sessionStore.getLong(key, type, extra)
    }

    override fun readString(key: String?, type: Int, extra: String?): String? {
        // These checks run before any store lookup, so the store can never answer for these keys.
        // The clear-cache key returns an empty string without touching Tracker or the store.
        if (key.equals(clearCacheKey, ignoreCase = true)) {
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF(""))
            return ""
        }
        if (key.equals(deviceTokenKey, ignoreCase = true)) {
            val value = Tracker.deviceToken
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF("") + value)
            return value
        }
        if (key.equals(instanceIdKey, ignoreCase = true)) {
            val value = Tracker.instanceId
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF("") + value)
            return value
        }
        if (key.equals(channelKey, ignoreCase = true)) {
            val value = Tracker.channel
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF("") + value)
            return value
        }
        if (key.equals(sessionIdKey, ignoreCase = true)) {
            val value = Tracker.sessionId
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF("") + value)
            return value
        }
        if (key.equals(appsFlyerIdKey, ignoreCase = true)) {
            val value = Tracker.appsFlyerId
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF("") + value)
            return value
        }
        // These two keys come from AdEventType rather than this class, so changing them there
        // changes what this method answers.
        if (key.equals(AdEventType.DEVICE_ID_KEY, ignoreCase = true)) {
            val value = Tracker.deviceId
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF("") + value)
            return value
        }
        if (key.equals(AdEventType.INSTALL_ID_KEY, ignoreCase = true)) {
            val value = Tracker.installId
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF("") + value)
            return value
        }

        // A key matching none of the branches above is read from the store with the same type and
        // extra.
        return sessionStore.getString(key, type, extra)
    }

    /**
     * Writes are not filtered: a key answered by readString's branches is still stored, yet
     * readString keeps returning the Tracker value for it.
     */
    override fun notifyEvent(key: String?, type: Int, value: String?) {
        sessionStore.putValue(key, type, value)
    }

    /**
     * The application context is kept alongside the activity because it stays valid for the whole
     * process, unlike the activity.
     */
    override fun setActivity(activity: Activity) {
        this.activity = activity
        appContext = activity.applicationContext
    }

    override fun dispatchCall(key: String?, type: Int, flag: Boolean, extra: String?, value: Any?) {
        sessionStore.putTypedValue(key, type, flag, extra, value)
    }

    override fun readFloat(key: String?, type: Int, extra: String?): Float? {
        return sessionStore.getFloat(key, type, extra)
    }

    override fun readObject(key: String?, type: Int, extra: String?): Any? {
        return sessionStore.getObject(key, type, extra)
    }

    /**
     * Here and in the store call, extra comes before type, unlike the other read methods.
     */
    override fun testFlag(key: String?, extra: String?, type: Int): Boolean? {
        return sessionStore.getBoolean(key, extra, type)
    }

    override fun readInt(key: String?, type: Int, extra: String?): Int? {
        return sessionStore.getInteger(key, type, extra)
    }

    override fun fillReport(json: JSONObject?) {
        sessionStore.loadJson(json)
    }

    override fun readDouble(key: String?, type: Int, extra: String?): Double? {
        return sessionStore.getDouble(key, type, extra)
    }

    /**
     * Only the register and unregister keys act, and type, flag and extra are ignored. The same
     * listener object is passed on both paths, so removal targets the instance added earlier.
     */
    override fun onMessage(key: String, type: Int, flag: Boolean, extra: String?) {
        if (key.equals(registerKey, ignoreCase = true)) {
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF(""))
            Tracker.addListener(listener, true)
        } else if (key.equals(unregisterKey, ignoreCase = true)) {
            DebugLog.debug(AdEventType.TAG, cUBNLkC.EMHytTF(""))
            Tracker.removeListener(listener)
        }
    }

    override fun readBoolean(key: String?, type: Int, extra: String?): Boolean? {
        if (key.equals(enabledKey, ignoreCase = true)) {
            // The initializer flag is checked first, and if it is set, Tracker.isEnabled is never
            // called.
            return AppInitializer.isFlagEnabled(cUBNLkC.EMHytTF("")) || Tracker.isEnabled()
        }
        // Every other key is answered by the store's isSupported, whereas testFlag uses
        // getBoolean.
        return sessionStore.isSupported(key, type, extra)
    }
}
