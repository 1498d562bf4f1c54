/*
 * Sends a pending request as a POST through OkHttp, turns the JSON reply into a ResponseData
 * config and reports each outcome through AdConfigParser. handle records the attempt, runs the
 * call and passes the response to parseResponse. parseResponse reuses the stored config when the
 * returned user id matches the stored one. Otherwise it parses the reply and saves the raw body.
 * Success, error-status and exception outcomes each have their own report method, and
 * SessionTracker fields and request.retryNeeded change along the way.
 */
package unnamed

import android.text.TextUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.internal.cUBNLkC
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class PostRequestHandler : ChainNode() {

    override fun handle(request: PendingRequest): ResponseData? {
        return try {
            // A new client is built on every call, each with 30-second connect, write and read
            // timeouts.
            val client = OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build()

            val httpRequest = Request.Builder()
                .url(request.url)
                .headers(request.headers!!)
                .post(
                    RequestBody.create(
                        MediaType.parse(cUBNLkC.EMHytTF("")), request.body
                    )
                )
                .build()


            val tagId = request.eventTag
            UploadManager.logWarning(cUBNLkC.EMHytTF("") + SessionTracker.eventCount + cUBNLkC.EMHytTF("") + request.url)

            AdConfigParser.recordEvent(request.url, request.requestId.toString(), tagId)

            // execute() blocks the calling thread until a reply arrives or a timeout fires. Any
            // failure goes to the catch block.
            val response = client.newCall(httpRequest).execute()
            UploadManager.logWarning(cUBNLkC.EMHytTF("") + response)
            parseResponse(response, request)

        } catch (e: Exception) {
            reportException(e, request.requestId, request.url, request.startTime)
            e.printStackTrace()
            UploadManager.logInfo(cUBNLkC.EMHytTF("") + (e.message ?: e.localizedMessage))
            // retryNeeded becomes true only when it equals initialized. For example, if both are
            // false, it turns true. If the two differ, it is left unchanged. The exception is then
            // rethrown to the caller.
            if (SessionTracker.initialized == request.retryNeeded) {
                request.retryNeeded = true
            }
            throw e
        }
    }

    private fun parseResponse(response: Response, request: PendingRequest): ResponseData? {
        // The body can be read only once, so this string is the single copy used for parsing and
        // for saving.
        val responseBody = response.body()?.string()
        UploadManager.logWarning(cUBNLkC.EMHytTF("") + responseBody)

        return try {
            // A null body or a missing required key throws here, which makes parseResponse return
            // null.
            val json = JSONObject(responseBody!!)
            val statusText = json.getString(cUBNLkC.EMHytTF(""))
            // optLong gives 0 when the key is absent, so timestamp is 0. A value of 1700 becomes
            // 1700000.
            val timestamp = json.optLong(cUBNLkC.EMHytTF("")) * 1000
            val incomingUserId = json.getString(cUBNLkC.EMHytTF(""))
            val context = AnalyticsCore.appContext

            if (statusText == cUBNLkC.EMHytTF("")) {
                val storedUserId = SessionTracker.getUserId(context)
                // An empty stored id never matches, so a first run always parses the response.
                val isSameUser = storedUserId.isNotEmpty() && incomingUserId == storedUserId

                UploadManager.logWarning(
                    cUBNLkC.EMHytTF("")
                        + incomingUserId
                        + cUBNLkC.EMHytTF("")
                        + storedUserId
                )

                // 1 when the stored config is reused instead of the one in the response
                var isCached = 0
                val responseData = if (isSameUser) {
                    UploadManager.logWarning(cUBNLkC.EMHytTF("") + incomingUserId)
                    isCached = 1
                    AdConfigParser.loadConfig(context)
                } else {
                    (AdConfigParser.fromJson(context, json) ?: AdConfigParser.loadConfig(context)).also {
                        AdConfigParser.putPreference(context, responseBody)
                    }
                }

                responseData?.setTimestamp(timestamp)

                responseData?.let {
                    SessionTracker.startSession()
                    // The config's category is stored as the user id and is also passed as userId
                    // to reportSuccess.
                    SessionTracker.setUserId(context, it.getCategory())
                    UploadManager.logWarning(cUBNLkC.EMHytTF("") + SessionTracker.sessionId)

                    reportSuccess(it, request.requestId, request.url, request.startTime, isCached, it.getCategory())
                    SessionTracker.configApplied = true
                    // retryNeeded is cleared only here, after a config was applied.
                    request.retryNeeded = false
                } ?: UploadManager.logInfo(cUBNLkC.EMHytTF(""))

                responseData
            } else {
                reportError(json, statusText, request.requestId, request.url, request.startTime)
                null
            }

        } catch (e: Exception) {
            // Parse failures return null instead of propagating, unlike failures in handle.
            UploadManager.logWarning(cUBNLkC.EMHytTF(""))
            e.printStackTrace()
            null
        }
    }

    private fun reportSuccess(
        config: ResponseData,
        requestId: Int,
        url: String,
        startTime: Long,
        cacheStatus: Int,
        userId: String
    ) {
        val logLevel = config.getLabel()
        val description = config.getDescription()
        val offersJson = AdConfigParser.serializeOffers(config)

        AdConfigParser.recordDetailedEvent(
            url,
            requestId.toString(),
            description,
            logLevel,
            offersJson,
            AdConfigParser.clampedElapsed(startTime),
            cacheStatus,
            userId
        )

        if (!TextUtils.isEmpty(logLevel)) {
            // A non-numeric label throws. Because reportSuccess runs inside parseResponse's try,
            // configApplied and retryNeeded are then left unset and null is returned.
            AnalyticsCore.setLogLevel(logLevel.toInt())
        }
    }

    private fun reportError(
        json: JSONObject,
        statusText: String,
        requestId: Int,
        url: String,
        startTime: Long
    ) {
        // optString gives an empty string for missing keys, so error reports never fail on absent
        // fields.
        val clientId = json.optString(cUBNLkC.EMHytTF(""))
        val errorMessage = json.optString(cUBNLkC.EMHytTF(""))

        AdConfigParser.reportSessionEvent(
            url,
            requestId.toString(),
            statusText,
            clientId,
            errorMessage,
            AdConfigParser.clampedElapsed(startTime)
        )
    }

    private fun reportException(
        exception: Exception,
        requestId: Int,
        url: String,
        startTime: Long
    ) {
        AdConfigParser.recordTimedEvent(
            url,
            requestId.toString(),
            cUBNLkC.EMHytTF(""),
            exception.message,
            AdConfigParser.clampedElapsed(startTime)
        )
    }
}
