/*
 * Gives one process-wide entry point over a single SdkConfig instance and forwards listener
 * changes, session start, event tracking and identifier lookups to it. init attaches the context
 * only on its first call, guarded by an atomic flag. startSession calls initialize on every call.
 */
package unnamed

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import okio.internal.cUBNLkC

object Tracker {
    private val initialized = AtomicBoolean(false)
    private var impl: SdkConfig = SdkConfig()

    fun removeListener(listener: Listener) {
        impl.unregisterListener(listener)
    }

    val sdkName: String?
        get() = cUBNLkC.EMHytTF("")

    fun addListener(listener: Listener, notifyIfAvailable: Boolean) {
        impl.registerListener(listener, notifyIfAvailable)
    }

    fun isEnabled(): Boolean {
        return impl.isEnabled
    }

    val userKey: String?
        get() = impl.userKey

    val installId: String?
        get() = impl.installId

    val instanceId: String?
        get() = impl.instanceId

    /**
     * A null session id is returned as an empty string.
     */
    val sessionId: String?
        get() = impl.sessionId ?: ""

    val channel: String?
        get() = impl.channel

    @get:Deprecated("no apps flyer ,now implementation adjust", ReplaceWith("getAdjustId()"))
    val appsFlyerId: String?
        get() {
            val adjustId = impl.adjustId
            // Returns the user key when the adjust id is empty or a placeholder, and an empty
            // string otherwise.
            if (ValueChecker.isEmptyOrPlaceholder(adjustId)) {
                return impl.userKey
            }
            return ""
        }

    val deviceId: String?
        get() {
            val androidId: String?
            if (AppInitializer.isSet(cUBNLkC.EMHytTF(""))) {
                androidId = cUBNLkC.EMHytTF("")
                DebugLog.warn(sdkName, cUBNLkC.EMHytTF("") + androidId)
            } else {
                androidId = impl.androidId
            }
            return androidId
        }

    fun init(context: Context) {
        DebugLog.debug(sdkName, cUBNLkC.EMHytTF(""))
        // compareAndSet lets only one caller attach, even when calls run at the same time.
        if (initialized.compareAndSet(false, true)) {
            impl.attach(context)
        }
    }

    fun startSession(context: Context) {
        DebugLog.debug(sdkName, cUBNLkC.EMHytTF(""))
        // There is no guard here, so each call reaches initialize again.
        impl.initialize(context)
    }

    fun track(context: Context, eventName: String, properties: Map<String, Any>) {
        impl.trackEvent(context, eventName, properties)
    }

    val adjustId: String?
        get() {
            val adjustId = impl.adjustId
            // Returns the user key only when isPlaceholder accepts the adjust id, and an empty
            // string otherwise.
            if (ValueChecker.isPlaceholder(adjustId)) {
                return impl.userKey
            }
            return ""
        }

    val deviceToken: String?
        get() = impl.deviceToken
}
