/*
 * Stores the raw config text in preferences and rebuilds ResponseData from it on demand. fromJson
 * is the single parse path for both fresh and stored answers. The record and report helpers only
 * join their arguments into one line for UploadManager.logInfo.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

/**
 * Turns a config answer into [ResponseData], keeps the last accepted answer and logs each request's outcome.
 * The answer's fields are named as the [ResponseData] members: params (an object of name to value), items,
 * label, description, summary, category, kind.
 */
object AdConfigParser {
    /**
     * Preference key shared by putPreference and loadConfig; changing it leaves the earlier stored
     * answer unread.
     */
    private const val STORED_CONFIG_KEY = "remote_config"

    /** The stored answer, or null when there is none or it cannot be read. */
    fun loadConfig(context: Context): ResponseData? {
        val stored = PreferenceStore.getHandle(context).getString(STORED_CONFIG_KEY, "")
        // An empty stored value, including one saved from a null body by putPreference, means
        // there is no answer.
        if (stored.isEmpty()) return null
        // Malformed text throws in the JSONObject constructor; any exception becomes null instead
        // of reaching the caller.
        return try {
            fromJson(context, JSONObject(stored))
        } catch (e: Exception) {
            null
        }
    }

    fun fromJson(context: Context, json: JSONObject): ResponseData? {
        // Without a params object the whole answer is rejected, even if the other fields are
        // present.
        val params = json.optJSONObject("params") ?: return null
        val data = ResponseData()
        val values = HashMap<String, String>()
        // Every param is copied as text through optString, so numbers and booleans arrive in
        // string form; 3 becomes "3".
        for (name in params.keys()) values[name] = params.optString(name)
        data.setParams(values)
        // A missing items array gives null, and a missing text field gives an empty string through
        // optString.
        data.setItems(json.optJSONArray("items"))
        data.setLabel(json.optString("label"))
        data.setDescription(json.optString("description"))
        data.setSummary(json.optString("summary"))
        data.setCategory(json.optString("category"))
        data.setKind(json.optString("kind"))
        return data
    }

    /** Stores [body] as the answer [loadConfig] returns. */
    fun putPreference(context: Context, body: String?) {
        PreferenceStore.getHandle(context).putString(STORED_CONFIG_KEY, body ?: "")
    }

    /**
     * No items yields an empty string, not the word null.
     */
    fun serializeOffers(data: ResponseData): String = data.getItems()?.toString() ?: ""

    /** Milliseconds since [startTime], never negative. */
    fun clampedElapsed(startTime: Long): Long = Math.max(0L, Counter.now() - startTime)

    fun recordEvent(url: String, requestId: String, tag: Int) {
        // Fields are joined by single spaces in argument order: url "u", id "7" and tag 2 give "u
        // 7 2". Spaces inside a field are not escaped.
        UploadManager.logInfo("$url $requestId $tag")
    }

    fun recordDetailedEvent(url: String, requestId: String, description: String, logLevel: String, offers: String,
                            elapsed: Long, cacheStatus: Int, userId: String) {
        UploadManager.logInfo("$url $requestId $description $logLevel $offers $elapsed $cacheStatus $userId")
    }

    fun reportSessionEvent(url: String, requestId: String, status: String, clientId: String, error: String, elapsed: Long) {
        UploadManager.logInfo("$url $requestId $status $clientId $error $elapsed")
    }

    /**
     * A null message prints as the word null.
     */
    fun recordTimedEvent(url: String, requestId: String, status: String, message: String?, elapsed: Long) {
        UploadManager.logInfo("$url $requestId $status $message $elapsed")
    }
}
