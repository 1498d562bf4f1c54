/*
 * Implements EventSink by handing every read, flag test, call dispatch and report request to
 * DefaultDispatch along with this instance. Only onMessage has its own logic, and it handles two
 * package keys, compared without regard to case. For the event key at levels 512 or 513 it parses
 * msg as JSON and takes one string field as the action name. It then builds a load event (512) or
 * a show event (513) through StorageFacade, removes that field, attaches the remaining JSON and
 * sends the event. For the log key it writes msg to DebugLog.
 */
package unnamed

import android.text.TextUtils
import okio.internal.cUBNLkC
import org.json.JSONObject

class PluginBridge : EventSink {
    /**
     * Each read override returns whatever DefaultDispatch returns. PluginHub's query loops treat a
     * null result as "no answer" and move on to the next registered plugin.
     */
    override fun readLong(key: String?, arg: Int, param: String?): Long? {
        return DefaultDispatch.readLong(this, key, arg, param)
    }

    override fun readString(key: String?, arg: Int, param: String?): String? {
        return DefaultDispatch.readString(this, key, arg, param)
    }

    override fun notifyEvent(key: String?, arg: Int, param: String?) {
        return DefaultDispatch.notifyEvent(this, key, arg, param)
    }

    override fun dispatchCall(cmd: String?, code: Int, forceType: Boolean, refType: String?, arg: Any?) {
        return DefaultDispatch.dispatchCall(this, cmd, code, forceType, refType, arg)
    }

    override fun readFloat(key: String?, arg: Int, param: String?): Float? {
        return DefaultDispatch.readFloat(this, key, arg, param)
    }

    override fun readObject(key: String?, arg: Int, param: String?): Any? {
        return DefaultDispatch.readObject(this, key, arg, param)
    }

    override fun testFlag(key: String?, param: String?, flags: Int): Boolean? {
        return DefaultDispatch.testFlag(this, key, param, flags)
    }

    override fun readInt(key: String?, arg: Int, param: String?): Int? {
        return DefaultDispatch.readInt(this, key, arg, param)
    }

    override fun fillReport(container: JSONObject?) {
        return DefaultDispatch.fillReport(this, container)
    }

    override fun readDouble(key: String?, arg: Int, param: String?): Double? {
        return DefaultDispatch.readDouble(this, key, arg, param)
    }

    override fun onMessage(pkg: String, level: Int, override: Boolean, msg: String?) {
        if (AdEventType.KEY_EVENT.equals(pkg, true)) {
            // Only levels 512 and 513 carry an event payload
            if (level == 512 || level == 513) {
                // A null msg gives a null param and so a null hashKey, which TextUtils.isEmpty
                // treats as empty, so nothing is sent. Malformed JSON makes the JSONObject
                // constructor throw JSONException out of onMessage.
                val param = if (msg == null) null else JSONObject(msg)
                val hashKey = param?.optString(cUBNLkC.EMHytTF(""))
                if (!TextUtils.isEmpty(hashKey)) {
                    // The non-null assertion holds because a non-empty hashKey cannot be null.
                    val action = hashKey!!
                    val event = if (level == 512) StorageFacade.createLoadEvent(
                        action,
                    ) else StorageFacade.createShowEvent(
                        action,
                    )
                    // The key field is removed before the JSON is attached, so the event payload
                    // carries only the other fields. param is non-null here because hashKey was
                    // read from it.
                    param?.remove(cUBNLkC.EMHytTF(""))
                    // If StorageFacade returns no event, nothing is attached or sent.
                    event?.putJson(param!!)
                    event?.send()
                }
            }
        } else if (AdEventType.KEY_LOG.equals(pkg, true)) {
            DebugLog.info(AdEventType.LOG_TAG, msg)
        }
    }

    override fun readBoolean(key: String?, arg: Int, param: String?): Boolean? {
        return DefaultDispatch.readBoolean(this, key, arg, param)
    }
}
