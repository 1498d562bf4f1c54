package unnamed

import android.app.Activity
import org.json.JSONObject

class ActivityBridge(private val activity: Activity) : EventSink {
    
    override fun resolveClassName(key: String?, modifier: Int, param: String?): String {
        if ("web_zz".equals(key, ignoreCase = true)) {
            return WebViewBridge::class.java.name
        }
        return DefaultDispatch.resolveClassName(this, key, modifier, param)
    }

    override fun isReady(key: String, modifier: Int, param: String?): Boolean {
        return if (key.equals("native_isReady", ignoreCase = true)) true else false
    }

    override fun getLong(target: String?, modifier: Int, param: String?): Long? {
        return DefaultDispatch.getLong(this, target, modifier, param)
    }

    override fun onEvent(target: String?, modifier: Int, param: String?) {
        DefaultDispatch.onEvent(this, target, modifier, param)
    }

    override fun setValue(key: String?, modifier: Int, newFormat: Boolean, target: String?, value: Any?) {
        DefaultDispatch.setValue(this, key, modifier, newFormat, target, value)
    }

    override fun getFloat(target: String?, modifier: Int, param: String?): Float? {
        return DefaultDispatch.getFloat(this, target, modifier, param)
    }

    override fun onChange(key: String, modifier: Int, newFormat: Boolean, param: String?) {
        // No action
    }

    override fun getObject(target: String?, modifier: Int, param: String?): Any? {
        return DefaultDispatch.getObject(this, target, modifier, param)
    }

    override fun check(target: String?, goalId: String?, eventId: Int): Boolean? {
        return DefaultDispatch.check(this, target, goalId, eventId)
    }

    override fun getInt(target: String?, modifier: Int, param: String?): Int? {
        return DefaultDispatch.getInt(this, target, modifier, param)
    }

    override fun report(params: JSONObject) {
        DefaultDispatch.report(this, params)
    }

    override fun getDouble(target: String?, modifier: Int, param: String?): Double? {
        return DefaultDispatch.getDouble(this, target, modifier, param)
    }
}
