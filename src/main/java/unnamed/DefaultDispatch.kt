/*
 * Do-nothing defaults for EventSink. Every handler ignores its arguments and every read returns
 * null to mean no answer. self is passed so that an interface default can delegate here.
 */
package unnamed

import org.json.JSONObject

/** What a plug-in answers for an [EventSink] member it does not handle: nothing. */
object DefaultDispatch {
    fun onMessage(self: EventSink, pkg: String, level: Int, override: Boolean, msg: String?) {
    }

    fun notifyEvent(self: EventSink, key: String?, arg: Int, param: String?) {
    }

    /**
     * Null rather than false or zero lets a caller tell no answer apart from a real value.
     */
    fun readString(self: EventSink, key: String?, arg: Int, param: String?): String? = null

    fun readBoolean(self: EventSink, key: String?, arg: Int, param: String?): Boolean? = null

    fun readInt(self: EventSink, key: String?, arg: Int, param: String?): Int? = null

    fun readLong(self: EventSink, key: String?, arg: Int, param: String?): Long? = null

    fun readFloat(self: EventSink, key: String?, arg: Int, param: String?): Float? = null

    fun readDouble(self: EventSink, key: String?, arg: Int, param: String?): Double? = null

    fun readObject(self: EventSink, key: String?, arg: Int, param: String?): Any? = null

    fun testFlag(self: EventSink, key: String?, param: String?, flags: Int): Boolean? = null

    fun dispatchCall(self: EventSink, cmd: String?, code: Int, forceType: Boolean, refType: String?, arg: Any?) {
    }

    /**
     * Leaves the report untouched, so a plug-in without this hook adds nothing.
     */
    fun fillReport(self: EventSink, container: JSONObject?) {
    }
}
