/*
 * Immutable holder for a response's status, retry count, message, delay and JSON body.
 */
package unnamed

import org.json.JSONObject

class EventPayload internal constructor(private val statusCode: Int, val retryCount: Int, val message: String, val delay: Int, val payload: JSONObject)
