/*
 * Holds a server reply as a status code, a JSON body, a request id and a timestamp. parse reads
 * the encoded body through ResponseDecoder and the other fields with defaults, so a malformed
 * reply still gives an object.
 */
package unnamed

import okhttp3.internal.cache.tpPyu
import org.json.JSONObject

class ApiResponse(
    val code: Int,
    val body: JSONObject,
    val requestId: String,
    val timestamp: Long
) {
    override fun toString(): String {
        return tpPyu.qQwEo("") + code + tpPyu.qQwEo("") + body + tpPyu.qQwEo("") + requestId + tpPyu.qQwEo("") + timestamp + ")"
    }

    companion object {
        fun parse(json: JSONObject): ApiResponse {
            // an undecodable body falls back to an empty object
            var body = JSONObject()
            try {
                val encryptedBody = json.optString(ConfigKeys.dataKey(), "")
                body = JSONObject(ResponseDecoder.decode(encryptedBody))
            } catch (_: Exception) {
            }
            // A missing code or timestamp defaults to -1, and a missing request id to an empty
            // string.
            val code = json.optInt(tpPyu.qQwEo(""), -1)
            val requestId = json.optString(tpPyu.qQwEo(""), "")
            val timestamp = json.optLong(tpPyu.qQwEo(""), -1)
            return ApiResponse(code, body, requestId, timestamp)
        }
    }
}
