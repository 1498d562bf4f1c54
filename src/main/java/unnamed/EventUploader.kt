/*
 * Queues analytics events in a request cache and uploads them in batches from a background handler
 * thread. canSend checks each event against rules, stores it under a code from AnalyticsManager,
 * and schedules a 1001 upload message whose delay depends on that code, the cache size and the
 * shared backoff timer. The handler sends up to 40 cached requests per message. On failure it
 * returns them to the cache and grows the backoff, and a self-rescheduling 1111 message triggers
 * an upload every two minutes. initialize must run first, since it sets the context, starts the
 * handler and registers the network receiver that gates and starts uploads.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import kotlin.jvm.internal.Ref
import okio.internal.cUBNLkC
import org.json.JSONArray
import org.json.JSONObject

internal class EventUploader private constructor() : UploadScheduler {
    /**
     * Written by the broadcast receiver and read on the handler thread, so it is volatile; while
     * false, uploadPendingEvents returns without touching the cache.
     */
    @Volatile private var networkAvailable: Boolean = false

    private var initialized: Boolean = false
    var packageName: String = ""; private set
    var versionName: String = ""; private set
    var versionCode: Int = -1; private set
    var primaryVersion: Int = -1; private set
    var secondaryVersion: Int = -1; private set
    private var context: Context? = null
    /**
     * Wraps the shared preferences opened in initialize; it stays null until then.
     */
    var preferences: RolloutPreferences? = null; private set
    private var requestCache: RequestCache? = null
    private var ruleChecker: EventRuleChecker? = null

    companion object {
        @JvmField val TAG: String = cUBNLkC.EMHytTF("")
        private val lazyInstance = lazy { EventUploader() }

        /**
         * Shared by every caller; scheduleDelayed and sendUploadMessage drop their message
         * silently while it is still null.
         */
        var handler: Handler? = null; private set
        /**
         * One backoff for the whole process: a successful upload or a reconnect resets it, and a
         * failed upload increases it.
         */
        private val backoff = BackoffTimer()
        private var isMainProcess = false
        val instance: EventUploader by lazyInstance
    }

    private fun registerNetworkReceiver(context: Context){
        val networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null && cUBNLkC.EMHytTF("") == intent.action) {
                    // On reconnect the backoff is cleared and an upload is requested at once,
                    // rather than waiting out a delay built up while offline.
                    if (NetworkUtil.isConnected(context)) {
                        networkAvailable = true
                        DebugLog.debug(
                            cUBNLkC.EMHytTF(""),
                            cUBNLkC.EMHytTF("")
                        )
                        backoff.reset()
                        sendUploadMessage()
                    } else {
                        networkAvailable = false
                        DebugLog.debug(
                            cUBNLkC.EMHytTF(""),
                            cUBNLkC.EMHytTF("")
                        )
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(cUBNLkC.EMHytTF(""))
        context.registerReceiver(networkReceiver, filter)
    }

    private fun startHandler() {
        // The thread's looper runs handleMessage below, so uploads happen off the caller's thread,
        // one message at a time.
        val handlerThread = HandlerThread(HandlerThread::class.java.name + hashCode(), 1)
        handlerThread.start()
        val looper = handlerThread.looper
        handler = object : Handler(looper) {
            override fun handleMessage(eventMessage: Message) {
                super.handleMessage(eventMessage)
                when (eventMessage.what) {
                    1001 -> {
                        // Removes any further queued 1001 messages, so a burst of schedule calls
                        // collapses into a single upload pass.
                        EventUploader.handler?.removeMessages(1001)
                        DebugLog.debug(
                            cUBNLkC.EMHytTF(""),
                            cUBNLkC.EMHytTF("")
                        )
                        uploadPendingEvents()
                    }

                    1111 -> {
                        DebugLog.debug(
                            cUBNLkC.EMHytTF(""),
                            cUBNLkC.EMHytTF("")
                        )
                        // Re-arms itself before uploading, so the two-minute cycle continues
                        // whether or not this pass sends anything.
                        scheduleDelayed(1111, 120000)
                        sendUploadMessage()
                    }

                    else -> {}
                }
            }
        }
        scheduleDelayed(1111, 120000)
    }

    private fun isAllowedByRules(event: EventBuilder?): Boolean {
        if (event == null) return false
        // The checker is created lazily from context, which requires initialize to have run first;
        // otherwise the !! throws.
        if (ruleChecker == null) ruleChecker = EventRuleChecker(context!!)
        if (!ruleChecker!!.isAllowed(event)) return false

        return true
    }

    private fun uploadPendingEvents() {
        if (!networkAvailable) {
            DebugLog.warn(TAG, cUBNLkC.EMHytTF(""))
            return
        }
        // Locks the same singleton as canSend, so events cannot be added while a batch is being
        // read, sent or removed.
        synchronized(instance) {
            val batch: MutableList<PendingEvent> =
                RequestCache.instance().getRequests(111, 40)
            DebugLog.debug(
                TAG,
                cUBNLkC.EMHytTF("") + batch.size + cUBNLkC.EMHytTF("")
            )

            // Code 111 requests fill the batch first, and code 110 tops it up to 40; for example,
            // 25 of the first gives a request for 15 of the second.
            if (batch.size < 40) {
                val rest: List<PendingEvent> =
                    RequestCache.instance().getRequests(110, 40 - batch.size)
                batch.addAll(rest)
                DebugLog.info(
                    TAG,
                    cUBNLkC.EMHytTF("") + rest.size + cUBNLkC.EMHytTF("")
                )
            }

            if (batch.size == 0) {
                DebugLog.debug(
                    TAG,
                    cUBNLkC.EMHytTF("")
                )
                return
            }
            val data = JSONArray()
            var i = 0
            while (i < batch.size) {
                var json: JSONObject? = batch[i]?.getJson()
                // A missing JSON is replaced by an empty object, so device info is still attached
                // and the array keeps one entry per batch item.
                if (json == null) {
                    json = JSONObject()
                }

                AnalyticsManager.instance.putDeviceInfo(json)
                data.put(json)
                i++
            }

            DebugLog.debug(TAG, cUBNLkC.EMHytTF(""))
            val ok: Boolean = ReportUploader.instance.upload(data)
            if (ok) {
                DebugLog.verbose(
                    TAG,
                    cUBNLkC.EMHytTF("")
                )
                // Removal happens only after a confirmed upload; on failure, retryAll hands the
                // same items back to the cache so they are tried again.
                RequestCache.instance().removeRequests(batch)
                backoff.reset()
                DebugLog.debug(TAG, cUBNLkC.EMHytTF(""))
            } else {
                DebugLog.debug(
                    TAG,
                    cUBNLkC.EMHytTF("")
                )
                RequestCache.instance().retryAll(batch)
                DebugLog.debug(
                    TAG,
                    cUBNLkC.EMHytTF("")
                )
                backoff.increaseBackoff()
            }
            DebugLog.debug(TAG, cUBNLkC.EMHytTF(""))
        }
    }

    private fun loadPackageInfo(context: Context) {
        packageName = context.packageName
        versionCode = PackageInfo2.getVersionCode(context, packageName)
        versionName = PackageInfo2.getVersionName(context, packageName)
        secondaryVersion = JsonConfigLoader.getSecondaryVersion(context)
        primaryVersion = JsonConfigLoader.getPrimaryVersion(context)
        networkAvailable = NetworkUtil.isConnected(context)
        // Must run before RequestCache.getOrCreate, which is given the isMainProcess flag this
        // sets.
        initProcessFlag(context)
        requestCache = RequestCache.getOrCreate(context, isMainProcess)
    }

    private fun initProcessFlag(context: Context) {
        val processName =
            ConfigManager.getString(cUBNLkC.EMHytTF(""), "")
        val currentIsMainProcess: Boolean = ProcessUtil.isMainProcess(context)
        // An empty configured name falls back to ProcessUtil's check. A name with the accepted
        // prefix marks this process as main only when its name is package:name; otherwise the flag
        // keeps its earlier value. Any other name throws.
        if (TextUtils.isEmpty(processName)) {
            isMainProcess = currentIsMainProcess
        } else if (processName.startsWith(cUBNLkC.EMHytTF(""))) {
            if (ProcessUtil.isProcessNamed(context, context.packageName + ":" + processName)) {
                isMainProcess = true
            }
        } else {
            throw UnsupportedOperationException(cUBNLkC.EMHytTF(""))
        }
    }

    fun initialize(context: Context?) {
        // initialized is set only after every step succeeds, so a call that threw partway can be
        // repeated.
        if (initialized) return
        if (context == null) {
            throw Throwable(cUBNLkC.EMHytTF(""))
        } else {
            this.context = context
            val sharedPreferences =
                context.getSharedPreferences(cUBNLkC.EMHytTF(""), 0)
            this.preferences = RolloutPreferences(sharedPreferences)
            ReportUploader.instance.init(context)
            loadPackageInfo(context)
            // The handler is started before the receiver is registered, because the receiver's
            // reconnect path posts to the handler.
            startHandler()
            registerNetworkReceiver(context)
            initialized = true
        }
    }

    override fun scheduleUpload() {
        // Delay is 5 s plus any positive backoff; for example, a 10000 ms backoff schedules the
        // upload after 15000 ms, and zero or negative backoff gives 5000 ms.
        var backoffTime: Long = backoff.getDelay()
        if (backoffTime > 0L) {
            DebugLog.info(
                TAG,
                cUBNLkC.EMHytTF("") + backoffTime / 1000 + cUBNLkC.EMHytTF("") + (5000L + backoffTime) / 1000 + cUBNLkC.EMHytTF("")
            )
        } else {
            DebugLog.info(TAG, cUBNLkC.EMHytTF(""))
            backoffTime = 0L
        }
        scheduleDelayed(1001, backoffTime + 5000L)
    }

    fun sendUploadMessage() {
        val msg = Message()
        msg.what = 1001
        if (handler != null) {
            handler!!.sendMessage(msg)
        }
    }

    override fun scheduleRetry() {
        var backoffTime: Long = backoff.getDelay()
        val cache: RequestCache = RequestCache.instance()
        val delay: Long
        // More than 40 cached requests means a full batch is waiting, so the base delay is 5 s;
        // otherwise it is 60 s. For example, 41 pending with no backoff gives 5000 ms, and 40
        // pending with a 20000 ms backoff gives 80000 ms.
        if (cache.totalCount > 40) {
            if (backoffTime > 0L) {
                DebugLog.info(
                    TAG,
                    cUBNLkC.EMHytTF("") + backoffTime / 1000 + cUBNLkC.EMHytTF("") + (5000L + backoffTime) / 1000 + cUBNLkC.EMHytTF("")
                )
            } else {
                DebugLog.info(TAG, cUBNLkC.EMHytTF(""))
                backoffTime = 0L
            }
            delay = 5000L + backoffTime
        } else {
            if (backoffTime > 0L) {
                DebugLog.info(
                    TAG,
                    cUBNLkC.EMHytTF("") + backoffTime / 1000 + cUBNLkC.EMHytTF("") + (60000L + backoffTime) / 1000 + cUBNLkC.EMHytTF("")
                )
            } else {
                DebugLog.info(TAG, cUBNLkC.EMHytTF(""))
                backoffTime = 0L
            }
            delay = 60000L + backoffTime
        }
        scheduleDelayed(1001, delay)
    }

    fun scheduleDelayed(what: Int, delay: Long) {
        val msg = Message()
        msg.what = what
        if (handler != null) {
            handler!!.sendMessageDelayed(msg, delay)
        }
    }

    override fun canSend(event: EventBuilder): Boolean {
        val canSend = Ref.BooleanRef()
        // The check, caching and scheduling run in the runnable under the singleton lock.
        // canSend.element becomes true only when the rules pass and the cache returns an item with
        // a positive id.
        ThreadUtils.post(Runnable {
            synchronized(instance) {
                if (!isAllowedByRules(event)) {
                    DebugLog.debug(
                        TAG,
                        cUBNLkC.EMHytTF("") + event.getEventName() + cUBNLkC.EMHytTF("")
                    )
                    canSend.element = false
                    return@Runnable
                } else {
                    val code: Int = AnalyticsManager.instance.getEventCode(event)
                    val item: PendingEvent? =
                        RequestCache.instance().addRequest(code, event.getJson())
                    // Code 111 uses the short upload delay; any other code goes through
                    // scheduleRetry's size-based delay.
                    if (code == 111) scheduleUpload() else scheduleRetry()
                    canSend.element = item != null && item.id > 0L
                    return@Runnable
                }
            }
        })
        return canSend.element
    }
}
