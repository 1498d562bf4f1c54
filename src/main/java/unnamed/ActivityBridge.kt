/*
 * Adapts an Activity to EventSink by answering two lookups itself and forwarding every other read,
 * event, call and report to DefaultDispatch, passing this bridge as the first argument. readString
 * maps the key "web_zz" (in any case) to WebViewBridge's class name, readBoolean answers only
 * "native_isReady", and onMessage ignores its input.
 */
package unnamed

import android.app.Activity
import org.json.JSONObject

/**
 * The activity is stored but no override here reads it; the delegating calls pass the bridge
 * itself.
 */
class ActivityBridge(private val activity: Activity) : EventSink {
    
    override fun readString(key: String?, modifier: Int, param: String?): String? {
        // Calling equals on the literal lets a null key fall through to DefaultDispatch without
        // throwing.
        if ("web_zz".equals(key, ignoreCase = true)) {
            return WebViewBridge::class.java.name
        }
        return DefaultDispatch.readString(this, key, modifier, param)
    }

    override fun readBoolean(key: String?, modifier: Int, param: String?): Boolean {
        // There is no DefaultDispatch fallback here, so a null key or any other key yields false.
        return key.equals("native_isReady", ignoreCase = true)
    }

    override fun readLong(target: String?, modifier: Int, param: String?): Long? {
        return DefaultDispatch.readLong(this, target, modifier, param)
    }

    override fun notifyEvent(target: String?, modifier: Int, param: String?) {
        DefaultDispatch.notifyEvent(this, target, modifier, param)
    }

    override fun dispatchCall(key: String?, modifier: Int, newFormat: Boolean, target: String?, value: Any?) {
        DefaultDispatch.dispatchCall(this, key, modifier, newFormat, target, value)
    }

    override fun readFloat(target: String?, modifier: Int, param: String?): Float? {
        return DefaultDispatch.readFloat(this, target, modifier, param)
    }

    override fun onMessage(key: String, modifier: Int, newFormat: Boolean, param: String?) {
        // No action
    }

    override fun readObject(target: String?, modifier: Int, param: String?): Any? {
        return DefaultDispatch.readObject(this, target, modifier, param)
    }

    override fun testFlag(target: String?, goalId: String?, eventId: Int): Boolean? {
        return DefaultDispatch.testFlag(this, target, goalId, eventId)
    }

    override fun readInt(target: String?, modifier: Int, param: String?): Int? {
        return DefaultDispatch.readInt(this, target, modifier, param)
    }

    override fun fillReport(params: JSONObject?) {
        DefaultDispatch.fillReport(this, params)
    }

    override fun readDouble(target: String?, modifier: Int, param: String?): Double? {
        return DefaultDispatch.readDouble(this, target, modifier, param)
    }
}
