/*
 * A process-wide hub that fans calls out to registered objects in the order they were registered.
 * EventSink plugins answer typed queries: the first non-null answer wins, and otherwise a per-type
 * default is returned. ActionHandler listeners receive activity lifecycle callbacks. Nearly every
 * call is also reported as text to each plugin's onMessage through logMessage. The hub tracks one
 * current Activity and an optional mainPlugin, and toString builds a JSON report only while no
 * mainPlugin is set. Plugins must be registered before queries can return anything other than
 * defaults.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import java.lang.reflect.Modifier
import org.json.JSONObject

/**
 * The lint suppression covers holding an Activity in a static singleton field.
 */
@SuppressLint("StaticFieldLeak")
object PluginHub : ActionHandler {
    private val tag = StringTable.get("")

    /**
     * Set only by onActivityCreated when empty and cleared only when that same instance is
     * destroyed. The first created activity is therefore held until it is destroyed.
     */
    private var currentActivity: Activity? = null
    /**
     * Set only through dispatchCustom, and never added to plugins, so it is not asked by the query
     * loops.
     */
    private var mainPlugin: EventSink? = null
    /**
     * List order is query priority. register does not remove duplicates, so an instance registered
     * twice is asked and notified twice.
     */
    private val plugins = ArrayList<EventSink>()
    private val listeners = ArrayList<ActionHandler>()

    /**
     * Runs on first access to the object, before any register call, so plugins and listeners are
     * empty at this point.
     */
    init {
        // Touches every entry point once when the guard query succeeds
        if (queryBoolean("", 0, "")) {
            dispatchEvent("", 0, "")
            dispatchLogEvent("", 0, false, "")
            queryFlag("", "", 0)
            queryInt("", 0, "")
            queryString("", 0, "")
            queryLong("", 0, "")
            queryFloat("", 0, "")
            queryDouble("", 0, "")
            queryObject("", 0, "")
            dispatchCustom("", 0, false, "", null)
        }
    }

    /**
     * Every query or dispatch calls this, so each plugin receives one onMessage per logged line at
     * level 0.
     */
    private fun logMessage(log: String) {
        for (plugin in plugins) {
            plugin.onMessage(StringTable.get(""), 0, false, log)
        }
    }

    /**
     * Uses reflection on this object's own class. It records each public static field whose type
     * is the class itself. It also labels each public method by its return type and parameter
     * shape, mapping the label to the method name. Because JSONObject.put replaces values, only
     * the last method found for a given label survives.
     */
    private fun appendDescription(container: JSONObject) {
        val actions = JSONObject()
        actions.put(StringTable.get(""), javaClass.name)
        val fields = javaClass.fields
        for (field in fields) {
            if (field.type.name != javaClass.name) {
                continue
            }
            // Bitmask test for the static modifier.
            if (Modifier.STATIC and field.modifiers != 0) {
                actions.put(StringTable.get(""), field.name)
            }
        }
        val methods = javaClass.methods
        for (method in methods) {
            val retType = method.returnType.name
            val argCount = method.genericParameterTypes.size
            if (method.genericParameterTypes.isNotEmpty()) {
                // Methods whose first parameter is an Activity, such as the lifecycle callbacks,
                // get no label.
                if (method.genericParameterTypes[0] == Activity::class.java) {
                    continue
                }
            }
            if (method.name == StringTable.get("")) {
                continue
            }
            if (method.name == StringTable.get("")) {
                continue
            }
            if (method.name == StringTable.get("")) {
                continue
            }
            var act = ""
            if (retType.contains(StringTable.get(""), true)) {
                act = StringTable.get("")
            } else if (retType.contains(StringTable.get(""), true)) {
                act = StringTable.get("")
            } else if (retType.contains(StringTable.get(""), true)) {
                act = StringTable.get("")
            } else if (retType.contains(StringTable.get(""), true)) {
                act = StringTable.get("")
            } else if (retType.contains(StringTable.get(""), true) && argCount == 3) {
                act = StringTable.get("")
            } else if (retType.contains(StringTable.get(""), true)) {
                act = StringTable.get("")
            } else if (retType.contains(StringTable.get(""), true) &&
                argCount == 3 &&
                method.genericParameterTypes[1] == String::class.java) {
                act = StringTable.get("")
            } else if (retType.contains(StringTable.get(""), true) &&
                argCount == 3 &&
                method.genericParameterTypes[1] == Int::class.javaPrimitiveType) {
                act = StringTable.get("")
            } else if (argCount == 3 && method.genericParameterTypes[1] == Int::class.javaPrimitiveType) {
                act = StringTable.get("")
            } else if (argCount == 4 && method.genericParameterTypes[1] == Int::class.javaPrimitiveType) {
                act = StringTable.get("")
            } else if (argCount == 5 && method.genericParameterTypes[1] == Int::class.javaPrimitiveType) {
                act = StringTable.get("")
            }
            // Methods that match no branch are left out of the map.
            if (!TextUtils.isEmpty(act)) {
                actions.put(act, method.name)
            }
        }
        // The whole map is stored under one key, so keys written by plugins' fillReport are kept
        // unless they share that key.
        container.put(StringTable.get(""), actions)
    }

    /**
     * Lifecycle callbacks go to listeners in registration order.
     */
    override fun onActivityFocusChanged(activity: Activity, hasFocus: Boolean) {
        for (listener in listeners) {
            listener.onActivityFocusChanged(activity, hasFocus)
        }
    }

    /**
     * An empty msg returns without logging. A null content becomes "" both for logging and for
     * delivery.
     */
    fun dispatchEvent(msg: String, keyValue: Int, content: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        val actualContent = content ?: ""
        logMessage(StringTable.get("") + msg +
                StringTable.get("") + actualContent)
        for (plugin in plugins) {
            plugin.notifyEvent(msg, keyValue, actualContent)
        }
    }

    /**
     * An instance that implements both interfaces is added to both lists. Any other object is
     * ignored without notice.
     */
    fun register(instance: Any) {
        if (instance is EventSink) {
            plugins.add(instance)
        }
        if (instance is ActionHandler) {
            listeners.add(instance)
        }
    }

    /**
     * An empty key returns "" without logging or asking any plugin. Example: if A returns null and
     * B returns "x", the result is "x" and C is never asked.
     */
    fun queryString(key: String, arg: Int, param: String?): String? {
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        val actualParam = param ?: ""
        var defValue: String? = ""
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.readString(key, arg, actualParam)
            if (value != null) {
                valueFound = true
                defValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + arg +
                StringTable.get("") + actualParam + StringTable.get("") + defValue +
                (if (valueFound) "" else StringTable.get("")))
        return defValue
    }

    /**
     * Returns false both for an empty key and when no plugin answers.
     */
    fun queryBoolean(key: String, arg: Int, param: String?): Boolean {
        if (TextUtils.isEmpty(key)) {
            return false
        }
        val actualParam = param ?: ""
        var defValue = false
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.readBoolean(key, arg, actualParam)
            if (value != null) {
                valueFound = true
                defValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + arg +
                StringTable.get("") + actualParam + StringTable.get("") + defValue +
                (if (valueFound) "" else StringTable.get("")))
        return defValue
    }

    override fun onActivityStarted(activity: Activity) {
        for (listener in listeners) {
            listener.onActivityStarted(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        for (listener in listeners) {
            listener.onActivityStopped(activity)
        }
    }

    /**
     * The default -1.0 cannot be told apart from a plugin that actually answers -1.0.
     */
    fun queryDouble(key: String, arg: Int, param: String?): Double {
        if (TextUtils.isEmpty(key)) {
            return -1.0
        }
        val actualParam = param ?: ""
        var defValue = -1.0
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.readDouble(key, arg, actualParam)
            if (value != null) {
                valueFound = true
                defValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + arg +
                StringTable.get("") + actualParam + StringTable.get("") + defValue +
                (if (valueFound) "" else StringTable.get("")))
        return defValue
    }

    /**
     * Unlike the other queries, the flags argument comes third, and it is logged in that order.
     */
    fun queryFlag(key: String, param: String?, flags: Int): Boolean {
        if (TextUtils.isEmpty(key)) {
            return false
        }
        val actualParam = param ?: ""
        var returnValue = false
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.testFlag(key, actualParam, flags)
            if (value != null) {
                valueFound = true
                returnValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + actualParam +
                StringTable.get("") + flags + StringTable.get("") + returnValue +
                (if (valueFound) "" else StringTable.get("")))
        return returnValue
    }

    /**
     * msg is passed as the package argument of onMessage. For example, dispatchLogEvent with
     * PluginBridge's event key, level 512 and a JSON string makes PluginBridge send a load event.
     * Each plugin first receives the logMessage line and then this call.
     */
    fun dispatchLogEvent(msg: String, level: Int, overwrite: Boolean, content: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        val actualContent = content ?: ""
        logMessage(StringTable.get("") + msg +
                StringTable.get("") + level +
                StringTable.get("") + overwrite +
                StringTable.get("") + actualContent)
        for (plugin in plugins) {
            plugin.onMessage(msg, level, overwrite, actualContent)
        }
    }

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    /**
     * If cmd matches the table entry and arg is an EventSink, arg becomes mainPlugin and nothing
     * is forwarded. If cmd matches but arg is not an EventSink, the call goes to the plugins as
     * usual.
     */
    fun dispatchCustom(cmd: String, code: Int, forceType: Boolean, refType: String, arg: Any?) {
        if (TextUtils.isEmpty(cmd)) {
            return
        }
        logMessage(StringTable.get("") + cmd +
                StringTable.get("") + code +
                StringTable.get("") + forceType +
                StringTable.get("") + refType +
                StringTable.get("") + (arg ?: ""))
        if (StringTable.get("").equals(cmd, true) && arg is EventSink) {
            mainPlugin = arg
            return
        }
        for (plugin in plugins) {
            plugin.dispatchCall(cmd, code, forceType, refType, arg)
        }
    }

    /**
     * Returns -1 for an empty key or when no plugin answers.
     */
    fun queryLong(key: String, arg: Int, param: String?): Long {
        if (TextUtils.isEmpty(key)) {
            return -1
        }
        val actualParam = param ?: ""
        var defValue: Long = -1
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.readLong(key, arg, actualParam)
            if (value != null) {
                valueFound = true
                defValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + arg +
                StringTable.get("") + actualParam + StringTable.get("") + defValue +
                (if (valueFound) "" else StringTable.get("")))
        return defValue
    }

    /**
     * Logs twice per call: once before asking the plugins and once with the result.
     */
    fun queryFloat(key: String, arg: Int, param: String?): Float {
        if (TextUtils.isEmpty(key)) {
            return -1.0f
        }
        val actualParam = param ?: ""
        logMessage(StringTable.get("") + key + StringTable.get("") + actualParam)
        var defValue = -1.0f
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.readFloat(key, arg, actualParam)
            if (value != null) {
                valueFound = true
                defValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + arg +
                StringTable.get("") + actualParam + StringTable.get("") + defValue +
                (if (valueFound) "" else StringTable.get("")))
        return defValue
    }

    /**
     * Returns -1 for an empty key or when no plugin answers.
     */
    fun queryInt(key: String, arg: Int, param: String?): Int {
        if (TextUtils.isEmpty(key)) {
            return -1
        }
        val actualParam = param ?: ""
        var defValue = -1
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.readInt(key, arg, actualParam)
            if (value != null) {
                valueFound = true
                defValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + arg +
                StringTable.get("") + actualParam + StringTable.get("") + defValue +
                (if (valueFound) "" else StringTable.get("")))
        return defValue
    }

    /**
     * Compared by identity, so only the tracked instance clears the field. The field is cleared
     * before listeners run, so they see getCurrentActivity() return null for it.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) {
            currentActivity = null
        }
        for (listener in listeners) {
            listener.onActivityDestroyed(activity)
        }
    }

    fun getMainPlugin(): EventSink? {
        return mainPlugin
    }

    override fun onPause(activity: Activity) {
        for (listener in listeners) {
            listener.onPause(activity)
        }
    }

    override fun onResume(activity: Activity) {
        for (listener in listeners) {
            listener.onResume(activity)
        }
    }

    /**
     * While mainPlugin is null, each plugin writes into one JSONObject, and appendDescription then
     * runs last, so its key replaces any same-named key set by a plugin. Once mainPlugin is set,
     * the default Object string is returned instead.
     */
    override fun toString(): String {
        val plugin = getMainPlugin()
        if (null == plugin) {
            val container = JSONObject()
            for (eventSink in plugins) {
                eventSink.fillReport(container)
            }
            appendDescription(container)
            return container.toString()
        } else {
            return super.toString()
        }
    }

    /**
     * Has no empty-key early return, so an empty key is still passed to the plugins and logged.
     * The default is null.
     */
    fun queryObject(key: String, arg: Int, param: String?): Any? {
        val actualParam = param ?: ""
        var defValue: Any? = null
        var valueFound = false
        for (plugin in plugins) {
            val value = plugin.readObject(key, arg, actualParam)
            if (value != null) {
                valueFound = true
                defValue = value
                break
            }
        }
        logMessage(StringTable.get("") + key + StringTable.get("") + arg +
                StringTable.get("") + actualParam + StringTable.get("") + (defValue ?: "") +
                (if (valueFound) "" else StringTable.get("")))
        return defValue
    }

    /**
     * Only the first activity is kept. Later ones are still forwarded to listeners but do not
     * replace it until it is destroyed.
     */
    override fun onActivityCreated(activity: Activity) {
        if (null == currentActivity) {
            currentActivity = activity
        }
        for (listener in listeners) {
            listener.onActivityCreated(activity)
        }
    }
}
