/*
 * Declares the plug-in interface whose notify and read members default to DefaultDispatch, passing
 * the plug-in itself along so the shared code can route the call. The ad, value and record members
 * default to doing nothing. An implementer overrides only what it handles, as JsBridge does with
 * onMessage and dispatchCall. Reads return nullable values, so null means "no answer" and stays
 * distinct from false, zero or empty.
 */
package unnamed

import org.json.JSONObject

/**
 * A plug-in of [PluginHub] and the sink the code reports to (the main plug-in, the event reporter).
 * Members a plug-in leaves out answer null or do nothing; their bodies are in [DefaultDispatch].
 */
interface EventSink {
    /**
     * The default passes this plug-in and all four arguments on to DefaultDispatch unchanged.
     */
    fun onMessage(pkg: String, level: Int, override: Boolean, msg: String?) {
        DefaultDispatch.onMessage(this, pkg, level, override, msg)
    }

    fun notifyEvent(key: String?, arg: Int, param: String?) {
        DefaultDispatch.notifyEvent(this, key, arg, param)
    }

    fun readString(key: String?, arg: Int, param: String?): String? {
        return DefaultDispatch.readString(this, key, arg, param)
    }

    /**
     * Returns Boolean? rather than Boolean, because null reports that no plug-in answered, which
     * is not the same as false.
     */
    fun readBoolean(key: String?, arg: Int, param: String?): Boolean? {
        return DefaultDispatch.readBoolean(this, key, arg, param)
    }

    fun readInt(key: String?, arg: Int, param: String?): Int? {
        return DefaultDispatch.readInt(this, key, arg, param)
    }

    fun readLong(key: String?, arg: Int, param: String?): Long? {
        return DefaultDispatch.readLong(this, key, arg, param)
    }

    fun readFloat(key: String?, arg: Int, param: String?): Float? {
        return DefaultDispatch.readFloat(this, key, arg, param)
    }

    fun readDouble(key: String?, arg: Int, param: String?): Double? {
        return DefaultDispatch.readDouble(this, key, arg, param)
    }

    fun readObject(key: String?, arg: Int, param: String?): Any? {
        return DefaultDispatch.readObject(this, key, arg, param)
    }

    /**
     * Its argument order differs from the reads: param comes before the Int, which is named flags
     * here.
     */
    fun testFlag(key: String?, param: String?, flags: Int): Boolean? {
        return DefaultDispatch.testFlag(this, key, param, flags)
    }

    /**
     * JsBridge overrides this to act on a cache command; the default hands the call to
     * DefaultDispatch.
     */
    fun dispatchCall(cmd: String?, code: Int, forceType: Boolean, refType: String?, arg: Any?) {
        DefaultDispatch.dispatchCall(this, cmd, code, forceType, refType, arg)
    }

    /**
     * The default hands the container to DefaultDispatch, and a null container is passed on as is.
     */
    fun fillReport(container: JSONObject?) {
        DefaultDispatch.fillReport(this, container)
    }

    /** An ad event of [adType] for the main plug-in. */
    fun report(type: String?, adType: Int, msg: String?) {
    }

    /** An ad event of ad [id] for the main plug-in. */
    fun send(type: String?, id: Int, msg: String?) {
    }

    /** A changed value for the main plug-in. */
    fun putValue(key: String?, type: Int, value: String?) {
    }

    /**
     * All the record overloads default to no-ops, so a sink that keeps events must override each
     * overload it receives.
     */
    fun recordTriple(eventType: Int, dataKey: String, detail: String, extra: String) {
    }

    fun recordPair(eventType: Int, dataKey: String, detail: String) {
    }

    fun recordTimed(eventType: Int, dataKey: String, detail: String, value: Long, label: String) {
    }

    fun recordTimedDetailed(eventType: Int, dataKey: String, detail: String, value: Long, label: String, note: String, tag: String) {
    }

    fun recordTimedTagged(eventType: Int, dataKey: String, detail: String, value: Long, label: String, tag: String) {
    }

    fun recordNested(eventType: Int, dataKey: String, detail: String, extra: String, label: String, note: String) {
    }
}
