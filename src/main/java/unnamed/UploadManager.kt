/*
 * Allows one config fetch in flight at a time. startUpload claims an atomic flag, bumps the
 * session event count, builds the request from the app config and runs the handler chain on a
 * single background thread. The answer, or any failure, goes to RemoteConfig, and the flag is
 * released whatever happens. init must run first, because the restart hooks use the context it
 * saves.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fetches the remote config: runs a [PendingRequest] through the chain
 * [ReportInterceptor] -> [SignedInterceptor] -> [PostRequestHandler] on a worker thread and applies the answer
 * through [RemoteConfig]. Started by [AnalyticsCore.init]; fetches again when the network comes back
 * ([SessionTracker.SessionStartCallback]), when the attribution changes and when the session has expired.
 */
@SuppressLint("StaticFieldLeak")
object UploadManager {
    /** Key of the config request's address in the app's config ([JsonConfigLoader]). */
    const val URL_KEY = "config_url"

    private val chain: ChainNode = ReportInterceptor().apply {
        setParent(SignedInterceptor().apply { setParent(PostRequestHandler()) })
    }
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * A call made while a fetch runs returns at once and is dropped, not queued.
     */
    private val running = AtomicBoolean(false)
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        SessionTracker.init(context.applicationContext)
        startUpload(context)
    }

    /** Sends the config request unless one is under way. */
    fun startUpload(context: Context) {
        if (!running.compareAndSet(false, true)) return
        val app = context.applicationContext
        // The count is bumped before the request is built, so the request carries the new count.
        SessionTracker.incrementEventCount()
        val request = PendingRequest(
            JsonConfigLoader.getConfig(app)?.optString(URL_KEY, "") ?: "",
            JsonConfigLoader.getAppId(app),
            SessionTracker.eventCount
        )
        executor.execute {
            try {
                val data = chain.handle(request)
                // A null answer fails with an empty code and message; a thrown exception passes
                // its class name and message.
                if (data != null) RemoteConfig.initialize(app, data) else RemoteConfig.notifyFailed("", "")
            } catch (e: Exception) {
                RemoteConfig.notifyFailed(e.javaClass.name, e.message ?: "")
            } finally {
                // Released in finally, so one failed fetch does not block every later one.
                running.set(false)
            }
        }
    }

    /** The session has expired: fetch the config again, which starts a new session. */
    fun restartSession() {
        appContext?.let { startUpload(it) }
    }

    /** The attribution has changed: fetch the config for it. */
    fun startNewSession() {
        appContext?.let { startUpload(it) }
    }

    fun logWarning(message: String) {
        DebugLog.logWarning(message)
    }

    fun logInfo(message: String) {
        DebugLog.info(AnalyticsCore.logTag, message)
    }
}
