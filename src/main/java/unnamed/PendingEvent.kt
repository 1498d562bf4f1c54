/*
 * Holds one queued event's JSON together with a priority, timestamp, retry count and id, and keeps
 * both a parsed object and its text. getJson parses the text lazily and caches the result.
 */
package unnamed

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

class PendingEvent {
    private var priorityLevel: Int = 110
    var priority: Int
        get() = priorityLevel
        set(value) {
            // Values set through this property pass through PriorityMapper.
            priorityLevel = PriorityMapper.map(value)
        }
    private var json: JSONObject? = null
    var jsonText: String? = null
    private var timestamp: Long = 0
    var retryCount: Int = 0
    var id: Long = -1

    constructor()

    constructor(priority: Int, json: JSONObject) {
        // the initial priority is stored as given, without mapping
        this.priorityLevel = priority
        this.json = json
        this.jsonText = json.toString()
        this.timestamp = System.currentTimeMillis()
    }

    fun setTimestamp(value: Long) {
        timestamp = value
    }

    fun getJson(): JSONObject {
        if (json != null) {
            return json!!
        } else if (!TextUtils.isEmpty(jsonText)) {
            try {
                json = JSONObject(jsonText)
                return json!!
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Empty or unparsable text gives a new empty object each time, and that object is not
        // cached.
        return JSONObject()
    }
}
