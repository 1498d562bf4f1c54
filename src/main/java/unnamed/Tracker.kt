package unnamed

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import okio.internal.cUBNLkC

object Tracker {
    private val initialized = AtomicBoolean(false)
    private var impl: SdkConfig = SdkConfig()

    fun setListener(listener: Listener) {
        impl.unregisterListener(listener)
    }

    val sdkName: String?
        get() = cUBNLkC.EMHytTF("")

    fun addListener(listener: Listener, includeAll: Boolean) {
        impl.registerListener(listener, includeAll)
    }

    fun isEnabled(): Boolean {
        return impl.isEnabled
    }

    val userKey: String?
        get() = impl.stringOne

    val installId: String?
        get() = impl.stringTwo

    val instanceId: String?
        get() = impl.stringThree

    val sessionId: String?
        get() = impl.stringFour ?: ""

    val channel: String?
        get() = impl.stringFive

    @get:Deprecated("no apps flyer ,now implementation adjust", ReplaceWith("getAdjustId()"))
    val appsFlyerId: String?
        get() {
            val adjustId = impl.stringSix
            if (ValueChecker.isEmptyOrPlaceholder(adjustId)) {
                return impl.stringOne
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
                androidId = impl.trimmedValue
            }
            return androidId
        }

    fun init(context: Context) {
        DebugLog.debug(sdkName, cUBNLkC.EMHytTF(""))
        if (initialized.compareAndSet(false, true)) {
            impl.attach(context)
        }
    }

    fun startSession(context: Context) {
        DebugLog.debug(sdkName, cUBNLkC.EMHytTF(""))
        impl.initialize(context)
    }

    fun track(context: Context, eventName: String, properties: Map<String, Any>) {
        impl.trackEvent(context, eventName, properties)
    }

    val adjustId: String?
        get() {
            val adjustId = impl.stringSix
            if (ValueChecker.isPlaceholder(adjustId)) {
                return impl.stringOne
            }
            return ""
        }

    val deviceToken: String?
        get() = impl.stringSeven
}
