/*
 * Wraps a JSONObject whose put returns this, so parameters can be chained.
 */
package unnamed

import org.json.JSONObject

/** The parameters of an event, kept as JSON. */
class JsonParams {
    val json = JSONObject()

    fun put(key: String, value: Any?): JsonParams {
        json.put(key, value)
        return this
    }
}
