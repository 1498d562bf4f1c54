/*
 * Sends a parameter map and reports the outcome through one of two suspend callbacks: a JSON
 * response or an error message.
 */
package unnamed

import org.json.JSONObject

interface RequestSender {
    suspend fun send(
        params: Map<String, String>,
        onResponse: suspend (response: JSONObject) -> Unit,
        onError: suspend (message: String) -> Unit
    )
}
