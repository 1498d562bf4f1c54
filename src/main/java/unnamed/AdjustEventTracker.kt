/*
 * Routes string-keyed calls from an EventSink to the Adjust SDK. dispatchCall matches the action
 * case-insensitively against decoded constants and hands the JSON payload to one of two parsers,
 * and each parser builds an AdjustEvent and sends it with Adjust.trackEvent. readString answers
 * the identifier action from Tracker.adjustId and defers every other action to the inherited
 * implementation. Bad JSON and missing tokens are logged, not thrown.
 */
package unnamed

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import okio.internal.cUBNLkC
import org.json.JSONObject

abstract class AdjustEventTracker : EventSink {

    companion object {
        private val TRACK_EVENT_ACTION: String = cUBNLkC.EMHytTF("")
        private val REVENUE_ACTION: String = cUBNLkC.EMHytTF("")
        private val GET_ID_ACTION: String = cUBNLkC.EMHytTF("")
        private val EVENT_TOKEN_KEY: String = cUBNLkC.EMHytTF("")
        private val REVENUE_KEY: String = cUBNLkC.EMHytTF("")
        private val CURRENCY_KEY: String = cUBNLkC.EMHytTF("")
    }

    override fun dispatchCall(action: String?, code: Int, forceType: Boolean, payload: String?, arg: Any?) {
        // The constants are non-null, so a null action matches neither of them and the call is
        // dropped without a log.
        if (action.equals(TRACK_EVENT_ACTION, true)) {
            trackEventJson(payload)
            return
        }

        if (action.equals(REVENUE_ACTION, true)) {
            trackRevenueJson(payload)
        }
    }

    private fun trackEventJson(jsonPayload: String?) {
        DebugLog.info(Tracker.sdkName, cUBNLkC.EMHytTF("") + jsonPayload)
        try {
            val root = JSONObject(jsonPayload)
            val eventToken = root.optString(EVENT_TOKEN_KEY)
            // The token is removed first so that only the other keys become callback parameters,
            // and the token itself is never sent as one.
            root.remove(EVENT_TOKEN_KEY)

            if (eventToken.isEmpty()) {
                DebugLog.errorMessage(Tracker.sdkName, cUBNLkC.EMHytTF(""))
                return
            }

            val event = AdjustEvent(eventToken)
            if (root.length() > 0) {
                val keys = root.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Every value is read with optString, so numbers, booleans and nested objects
                    // are sent in their string form.
                    event.addCallbackParameter(key, root.optString(key))
                }
            }
            Adjust.trackEvent(event)
        } catch (e: Exception) {
            DebugLog.errorMessage(Tracker.sdkName, cUBNLkC.EMHytTF("") + e.message)
        }
    }

    private fun trackRevenueJson(jsonPayload: String?) {
        DebugLog.info(Tracker.sdkName, cUBNLkC.EMHytTF("") + jsonPayload)
        try {
            val root = JSONObject(jsonPayload)
            val eventToken = root.optString(EVENT_TOKEN_KEY)
            // optDouble gives NaN when the key is missing or not numeric, and NaN > 0 is false, so
            // such an event is sent without revenue.
            val revenue = root.optDouble(REVENUE_KEY)
            val currency = root.optString(CURRENCY_KEY) ?: cUBNLkC.EMHytTF("")
            root.remove(EVENT_TOKEN_KEY)

            if (eventToken.isEmpty()) {
                DebugLog.errorMessage(Tracker.sdkName, cUBNLkC.EMHytTF(""))
                return
            }

            val event = AdjustEvent(eventToken)
            // Zero or negative amounts, such as 0.0 or -1.5, also leave the event without revenue.
            // The Long literal is compared as a double.
            if (revenue > 0L) {
                event.setRevenue(revenue, currency)
            }
            Adjust.trackEvent(event)
        } catch (e: Exception) {
            DebugLog.errorMessage(Tracker.sdkName, cUBNLkC.EMHytTF("") + e.message)
        }
    }

    override fun readString(action: String?, arg: Int, param: String?): String? {
        if (action.equals(GET_ID_ACTION, true)) {
            return Tracker.adjustId
        }
        return super.readString(action, arg, param)
    }
}
