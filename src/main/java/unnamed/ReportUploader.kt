/*
 * Uploads a JSON array of report records to a URL built from the current stateKey prefix and the
 * app id, encrypting the body and signing it with a timestamp. init must run first, since upload
 * refuses to send while the app id is empty. On failure, recordFailure sends an analytics event
 * and keeps a failure count per state, changing stateKey when a count passes maxRetries. A success
 * clears the current state's count. Callers share one instance through the lazy companion
 * property.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.internal.cUBNLkC
import org.json.JSONArray

class ReportUploader {
    private lateinit var context: Context
    /**
     * These two counters track failures for the two stateKey branches. recordFailure increments A
     * when stateKey matches its compared constant and increments B otherwise.
     */
    private var retryCountA = 0
    private var retryCountB = 0
    private var initialized = false
    private var appId = ""
    private var cachedAppId = ""
    /**
     * A count must exceed this value before a switch happens, so the third consecutive failure in
     * a state triggers it (the count goes 1, 2, then 3).
     */
    private val maxRetries = 2
    /**
     * This URL prefix is set in loadAppId and replaced by recordFailure, so it decides which
     * endpoint the next upload reaches.
     */
    private var stateKey = ""

    fun init(context: Context) {
        // Repeat calls are ignored, so the first Context passed stays in use.
        if (initialized) return
        this.context = context
        initialized = true
        loadAppId()
    }

    private fun loadAppId() {
        appId = JsonConfigLoader.getAppId(context)
        DebugLog.debug(cUBNLkC.EMHytTF(""), "${cUBNLkC.EMHytTF("")}$appId")
        cachedAppId = appId
        stateKey = cUBNLkC.EMHytTF("")
    }

    fun upload(jsonArray: JSONArray?): Boolean {
        // Only loadAppId fills cachedAppId, so an upload before init, or with no configured id,
        // fails here without recording a failure.
        if (TextUtils.isEmpty(cachedAppId)) {
            DebugLog.errorMessage(logTag, cUBNLkC.EMHytTF(""))
            return false
        }

        val baseUrl = "${stateKey}$cachedAppId${cUBNLkC.EMHytTF("")}"
        // A null array skips the request and goes to recordFailure with a fixed message. Otherwise
        // the block either returns true on success or produces a failure text.
        val failMsg = jsonArray?.run {
            val jsonString = this.toString()
            DebugLog.debug(logTag, "${cUBNLkC.EMHytTF("")}$jsonString ")

            //加密
            val encryptedData = CryptoHelper.encrypt(jsonString)
            val ts = System.currentTimeMillis()
            // 组装签名
            val signStr = "${separator}${encryptedData}${separator}${ts}${separator}"
            val signBytes = signStr.toByteArray(Charsets.UTF_8)
            val signature = Base64Util.encode(signBytes)
            DebugLog.debug(logTag, "${cUBNLkC.EMHytTF("")}$encryptedData ")
            // A null media type sends the ciphertext bytes with no Content-Type from the body.
            val requestBody = RequestBody.create(null, encryptedData.toByteArray(Charsets.UTF_8))
            // 创建带拦截器的Client
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) // 自动重试连接问题
                .addInterceptor(RetryInterceptor())
                .build()
            // 构建请求
            val request = Request.Builder()
                .apply {
                    DebugLog.debug(logTag, "${cUBNLkC.EMHytTF("")}$baseUrl")
                    url("${baseUrl}${cUBNLkC.EMHytTF("")}${ts}${cUBNLkC.EMHytTF("")}${signature}")
                    addHeader(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF(""))
                }
                .post(requestBody)
                .build()
            // 执行请求
            val call = client.newCall(request)
            // execute is synchronous and blocks the calling thread until the response arrives or
            // the 30-second timeouts expire.
            try {
                val response = call.execute()
                response.close()
                DebugLog.debug(logTag, "${cUBNLkC.EMHytTF("")}$response")
                if (response.isSuccessful) {
                    resetCounters()
                    return true
                }
                "${cUBNLkC.EMHytTF("")}${response.code()}${cUBNLkC.EMHytTF("")}${response.message()}"
            } catch (e: Exception) {
                DebugLog.errorMessage(logTag, "${cUBNLkC.EMHytTF("")}$e")
                // The exception message is used first, then the localized message, then an empty
                // string.
                e.message ?: e.localizedMessage ?: ""
            }
        } ?: cUBNLkC.EMHytTF("")
        // This point is reached for a null array, a non-success status or any exception.
        recordFailure(baseUrl = baseUrl,failMsg = failMsg)
        return false
    }
    private fun recordFailure(baseUrl: String,failMsg: String) {
        AnalyticsManager.instance.createShowEvent(cUBNLkC.EMHytTF(""))
            .putString(cUBNLkC.EMHytTF(""),baseUrl)
            .putString(cUBNLkC.EMHytTF(""),failMsg)
            .send()
        // 失败时的状态处理逻辑：累加当前状态的失败次数，超过上限时切换 stateKey
        DebugLog.debugObjects(logTag, StringBuilder(cUBNLkC.EMHytTF("")).append( if (stateKey == cUBNLkC.EMHytTF("") ) retryCountA++
        else retryCountB++))
        // In one state, B above 2 clears both counters and switches stateKey. In the other, A
        // above 2 switches stateKey but keeps the counters.
        if (stateKey == cUBNLkC.EMHytTF("") && retryCountB > maxRetries) {
            DebugLog.debug(logTag, "${cUBNLkC.EMHytTF("")}$maxRetries${cUBNLkC.EMHytTF("")}")
            retryCountA = 0
            retryCountB = 0
            stateKey = cUBNLkC.EMHytTF("")
        } else if (stateKey == cUBNLkC.EMHytTF("") && retryCountA > maxRetries) {
            DebugLog.debug(logTag, "${cUBNLkC.EMHytTF("")}$maxRetries${cUBNLkC.EMHytTF("")}")
            stateKey = cUBNLkC.EMHytTF("")
        } else {
            DebugLog.debug(logTag, "${cUBNLkC.EMHytTF("")}$stateKey${cUBNLkC.EMHytTF("")}$maxRetries${cUBNLkC.EMHytTF("")}")
        }
    }

    private fun resetCounters() {
        // Only the counter belonging to the current stateKey is cleared.
        if (stateKey == cUBNLkC.EMHytTF("")) retryCountA = 0 else retryCountB = 0
    }
    companion object {
        @JvmField
        val logTag = cUBNLkC.EMHytTF("")

        /**
         * kotlin.lazy defaults to synchronized initialization, so concurrent first calls get the
         * same instance.
         */
        private val lazy = kotlin.lazy { ReportUploader() }

        val instance by lazy
        private val separator = cUBNLkC.EMHytTF("")

    }
}
