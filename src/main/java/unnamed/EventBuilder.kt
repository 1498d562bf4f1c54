/*
 * Builds one analytics event as a JsonParams object seeded with its name and id, adds caller pairs
 * through a key filter, and in send either dispatches it to AnalyticsManager or removes it. The
 * decision checks a launch gate for one event id, the dropped flag, a remote rate tied to a stored
 * bucket, then a local random rate.
 */
package unnamed

import okio.internal.cUBNLkC
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Random
import java.util.regex.Pattern

open class EventBuilder(private val eventId: Int, private val eventName: String) {
    /**
     * put refuses keys that match this pattern in full, but only while enabled.
     */
    private val keyPattern = Pattern.compile(cUBNLkC.EMHytTF(""), Pattern.UNICODE_CASE)
    private val random = Random()
    private val params = JsonParams()
    private var enabled = true
    private var dropped = false

    private var localSampleRate = 0f

    private var remoteSampleRate = 0f

    /**
     * Returns true to keep the event: a rate of 0 keeps all, 1 keeps none, otherwise the stored
     * bucket (0 when preferences are null) mod 100 must exceed the rate in percent; rate 0.3 with
     * bucket 457 gives 57 > 30, so it is kept.
     */
    private fun isSampledRemotely(): Boolean {
        if (remoteSampleRate == 0f) {
            return true
        }

        if (remoteSampleRate == 1f) {
            return false
        }

        val rolloutPreferences = EventUploader.instance.preferences
        val bucket = rolloutPreferences?.getBucket() ?: 0
        return bucket % 100 > remoteSampleRate * 100
    }

    private fun isSampledLocally(): Boolean {
        // Same scale drawn per call: random.nextInt(100) + 1 is 1 to 100, so rate 0.25 keeps draws
        // 26 to 100, about 75 percent.
        return localSampleRate == 0f ||localSampleRate != 1f && random.nextInt(100) + 1 > localSampleRate * 100
    }

    private fun put(key: String, value: Any?): EventBuilder {
        if (enabled && isRefusedKey(key)) {
            DebugLog.errorMessage(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + key)
        } else {
            params.put(key, value)
        }
        return this
    }

    private fun isRefusedKey(key: String): Boolean = keyPattern.matcher(key).matches();

    open fun putBoolean(key: String, value: Boolean?): EventBuilder  = put(key, value)

    open fun putNumber(numeric: Number?): EventBuilder = put(cUBNLkC.EMHytTF(""), numeric);

    open fun putNumeric(key: String, numeric: Number?): EventBuilder = put(key, numeric);

    open fun putDate(key: String, value: Date?): EventBuilder = put(key, value);

    open fun putString(key: String, value: String?): EventBuilder = put(key, value);

    /**
     * A JSONException ends the copy; pairs put before it stay in params.
     */
    open fun putJson(json: JSONObject): EventBuilder {
        try {
            val iter = json.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                val value = json[key]
                put(key, value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return this
    }
    open fun shouldSend(): Boolean {

        if (eventId == 112) {
            if (!AnalyticsManager.instance.isLaunched) {
                DebugLog.errorMessage(cUBNLkC.EMHytTF(""),cUBNLkC.EMHytTF("") + eventId + cUBNLkC.EMHytTF("") + eventName + cUBNLkC.EMHytTF(""))
                return false
            }
        }

        if (dropped) {
            return false
        }

        // The remote rate wins whenever it is set; the local rate is used only when remote is 0,
        // and with both 0 the event is sent.
        if (remoteSampleRate != 0f) return isSampledRemotely()

        return if (localSampleRate != 0f) isSampledLocally() else true
    }
    open fun putAll(map: Map<*, *>): EventBuilder {
        for (key in map.keys) {
            val value = map[key]
            put(key.toString(), value)
        }
        return this
    }

    open fun getJson(): JSONObject = params.json;


    fun send(): Boolean {
        return if (shouldSend()) {
            AnalyticsManager.instance.dispatchEvent(this)
            true
        } else {
            AnalyticsManager.instance.removeEvent(this)
            // Marking dropped makes any later shouldSend call return false.
            setDropped(true)
            false
        }
    }

    fun enable(): EventBuilder {
        enabled = true
        return this
    }

    fun disable(): EventBuilder {
        enabled = false
        return this
    }

    protected fun setDropped(drop: Boolean) {
        dropped = drop
    }


    /**
     * Writes straight to params, so these two keys skip the refused-key filter.
     */
    init {
        params.put(cUBNLkC.EMHytTF(""), eventName)
        params.put(cUBNLkC.EMHytTF(""), eventId)
    }

    fun getParams(): JsonParams = params;

    fun getEventId() = eventId;
    fun getEventName() = eventName

    fun isEvent(name: String) = eventName == name;

    fun matches(id: Int, name: String): Boolean {
        return (id == eventId && eventName == name)
    }
}
