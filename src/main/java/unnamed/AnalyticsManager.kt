/*
 * Builds, keeps and reports analytics events that each carry a numeric type and a name, and
 * forwards some lifecycle reports to Firebase Analytics. init must run first with a non-null
 * context: it stores the context, fills the two type sets, registers an AppLifecycleObserver and
 * initialises Analytics, and most other methods dereference the context with !!. createEvent picks
 * ElapsedTimer, ActivitySession or PlainEvent by class name, writes device info and adds the event
 * to a shared list. The find, remove, timer and session methods all walk that list, and
 * getEventCode maps an event's type to 110 or 111 using the two sets.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.concurrent.CopyOnWriteArrayList

import okio.internal.cUBNLkC

import org.json.JSONObject

class AnalyticsManager() : EventSource {
    /**
     * Makes init run once: a second call returns at once, even with a different context.
     */
    private var initialized = false
    private var context: Context? = null
    private val standardIds: MutableSet<Int?> = HashSet<Int?>()
    private val priorityIds: MutableSet<Int?> = HashSet<Int?>()
    /**
     * A copy-on-write list lets the loops in startTimers and the like run while other calls add or
     * remove events, with each loop walking a snapshot and never throwing
     * ConcurrentModificationException.
     */
    private var events: MutableList<EventBuilder?> = CopyOnWriteArrayList<EventBuilder?>()
    private var lifecycleCallbacks: AppLifecycleObserver? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun init(context: Context?) {
        if (this.initialized) {
            return
        }
        if (context == null) {
            // A plain Throwable is thrown, so callers catching only Exception will not catch it.
            throw Throwable(cUBNLkC.EMHytTF(""))
        }
        this.context = context
        initEventIds()
        registerLifecycleCallbacks()
        Analytics.getInstance().init(context)
        // Set last, so if an earlier step throws, the next init call runs again, and the null
        // check in registerLifecycleCallbacks keeps the observer from being registered twice.
        this.initialized = true
    }

    private fun registerLifecycleCallbacks() {
        if (this.lifecycleCallbacks == null) {
            // The application context is cast to Application because only Application offers
            // registerActivityLifecycleCallbacks.
            val application = context!!.getApplicationContext() as Application
            val config = Config.getInstance()
            this.lifecycleCallbacks =
                AppLifecycleObserver(application, config)
            application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks)
        }
    }

    // Event types looked up by getEventCode
    private fun initEventIds() {
        // Example: createErrorEvent uses type 112, which is only in priorityIds, so getEventCode
        // gives 111, while createShowEvent uses 513, which gives 110.
        priorityIds.add(112)

        priorityIds.add(113)

        standardIds.add(216)

        standardIds.add(217)

        standardIds.add(219)

        standardIds.add(511)

        standardIds.add(513)

        standardIds.add(512)
    }

    override fun createStartEvent(eventName: String): EventBuilder {
        return createEvent(113, eventName)
    }

    override fun createImpressionEvent(eventName: String): EventBuilder {
        return createEvent(216, eventName)
    }

    override fun createClickEvent(eventName: String): EventBuilder {
        return createEvent(219, eventName)
    }

    override fun createRevenueEvent(eventName: String): EventBuilder {
        return createEvent(217, eventName)
    }

    fun createErrorEvent(eventName: String): EventBuilder {
        return createEvent(112, eventName)
    }

    override fun createShowEvent(eventName: String): EventBuilder {
        return createEvent(513, eventName)
    }

    override fun createLoadEvent(eventName: String): EventBuilder {
        return createEvent(512, eventName)
    }

    fun createBannerEvent(eventName: String): EventBuilder {
        return createEvent(511, eventName)
    }

    fun reportStart() {
        // Unlike reportStop, reportResume, reportPause and reportEnd, this only sends the event
        // and does not log it to Firebase.
        this.createErrorEvent(cUBNLkC.EMHytTF(""))
            .putString(cUBNLkC.EMHytTF(""), DeviceInfo.getInstallerPackage(context!!))
            .putString(cUBNLkC.EMHytTF(""), Tracker.userKey)
            .send()
    }

    fun reportStop() {
        val evt = this.createErrorEvent(cUBNLkC.EMHytTF(""))
            .putString(cUBNLkC.EMHytTF(""), DeviceInfo.getInstallerPackage(context!!))
            .putString(cUBNLkC.EMHytTF(""), Tracker.userKey)
        // logFirebaseEvent catches its own exceptions, so send still runs when Firebase logging
        // fails.
        logFirebaseEvent(evt)
        evt.send()
    }

    fun reportResume() {
        val evt = this.createErrorEvent(cUBNLkC.EMHytTF(""))
            .putString(cUBNLkC.EMHytTF(""), DeviceInfo.getInstallerPackage(context!!))
            .putString(cUBNLkC.EMHytTF(""), Tracker.userKey)
        logFirebaseEvent(evt)
        evt.send()
    }

    fun reportPause() {
        val evt = this.createErrorEvent(cUBNLkC.EMHytTF(""))
            .putString(cUBNLkC.EMHytTF(""), DeviceInfo.getInstallerPackage(context!!))
            .putString(cUBNLkC.EMHytTF(""), Tracker.userKey)
        logFirebaseEvent(evt)
        evt.send()
    }

    fun reportEnd() {
        val evt = this.createErrorEvent(cUBNLkC.EMHytTF(""))
            .putString(cUBNLkC.EMHytTF(""), DeviceInfo.getInstallerPackage(context!!))
            .putString(cUBNLkC.EMHytTF(""), Tracker.userKey)
        logFirebaseEvent(evt)
        evt.send()
    }

    val bannerEvent: ElapsedTimer
        get() {
            // Reuses a type-511 event with this name if one is in the list and creates one only
            // otherwise. The cast throws ClassCastException if the match is not an ElapsedTimer.
            var evt =
                this.findEvent(511, cUBNLkC.EMHytTF(""))
            if (evt == null) {
                evt = this.createDefaultBannerEvent()
            }
            return evt as ElapsedTimer
        }

    fun trackInit() {
        this.createBannerEvent(cUBNLkC.EMHytTF("")).send()
    }

    fun trackFallback() {
        this.createBannerEvent(cUBNLkC.EMHytTF("")).send()
    }

    fun trackDefault() {
        this.createBannerEvent(cUBNLkC.EMHytTF("")).send()
    }


    fun findEvent(type: Int, eventName: String): EventBuilder? {
        // A linear scan that returns the first match in insertion order, or null if none matches.
        for (event in events) {
            if (event?.matches(type, eventName)!!) {
                return event
            }
        }
        return null
    }

    fun removeEvent(evt: EventBuilder?) {
        // A null event is ignored.
        if (evt != null && !events.isEmpty()) {
            events.remove(evt)
        }
    }

    override fun createEvent(type: Int, eventName: String, className: String, activity: Activity?): EventBuilder {
        val event: EventBuilder

        // Matching is by simple class name: any other string gives a PlainEvent, and the
        // ActivitySession case needs a non-null activity or the !! throws.
        if (className == ElapsedTimer::class.java.getSimpleName()) {
            event = ElapsedTimer(type, eventName)
        } else if (className == ActivitySession::class.java.getSimpleName()) {
            event = ActivitySession(type, eventName, activity!!)
        } else {
            event = PlainEvent(type, eventName)
        }

        writeDeviceInfo(event)

        // Every created event is kept in the list, which is how findEvent, startTimers and the
        // session methods reach it later.
        addEvent(event)

        return event
    }

    fun addEvent(event: EventBuilder?) {
        // The contains check stops the same event from being listed twice, and it compares with
        // equals.
        if (!events.contains(event)) {
            events.add(event)
        }
    }

    fun writeDeviceInfo(event: EventBuilder) {
        DeviceInfoCollector.writeDeviceInfo(event, context!!)
    }

    fun createDefaultBannerEvent(): EventBuilder {
        return createEvent(
            511,
            cUBNLkC.EMHytTF(""),
            ElapsedTimer::class.java.getSimpleName()
        )
    }

    fun startTimers() {
        if (!this.events.isEmpty()) {
            for (e in this.events) {
                if (e is ElapsedTimer) {
                    e.onStart()
                }
            }
        }
    }

    fun stopTimers() {
        if (!this.events.isEmpty()) {
            for (e in this.events) {
                if (e is ElapsedTimer) {
                    e.onStop()
                }
            }
        }
    }

    /**
     * Passes the activity to every listed ActivitySession as a resume. endActivitySessions below
     * does the same as a pause.
     */
    fun startActivitySessions(activity: Activity) {
        if (!this.events.isEmpty()) {
            for (e in this.events) {
                if (e is ActivitySession) {
                    e
                        .onActivityResumed(activity)
                }
            }
        }
    }

    fun endActivitySessions(activity: Activity) {
        if (!this.events.isEmpty()) {
            for (evt in this.events) {
                if (evt is ActivitySession) {
                    evt.onActivityPaused(activity)
                }
            }
        }
    }

    fun writeTimestamp(event: EventBuilder) {
        DeviceInfoCollector.writeTimestamp(event)
    }

    fun dispatchEvent(event: EventBuilder): Boolean {
        // The timestamp is written before the uploader decides, and the uploader's answer is
        // returned unchanged.
        this.writeTimestamp(event)
        return EventUploader.instance.canSend(event)
    }

    val isLaunched: Boolean
        get() = if (this.lifecycleCallbacks != null) this.lifecycleCallbacks!!.isLaunched() else false

    fun putDeviceInfo(obj: JSONObject) {
        DeviceInfoCollector.putDeviceInfo(obj, context!!)
    }

    // 111 only for priority types that are not also standard types
    fun getEventCode(e: EventBuilder): Int {
        // Example: type 113 is not standard but is priority, so 111. Type 216 gives 110. An
        // unlisted type such as 999 also gives 110.
        return if (standardIds.contains(e.getEventId())) 110 else if (priorityIds.contains(
                e.getEventId()
            )
        ) 111 else 110
    }

    private fun logFirebaseEvent(e: EventBuilder) {
        try {
            if (this.firebaseAnalytics == null) {
                // If the class cannot be loaded, the exception is caught below, the event is not
                // logged, and firebaseAnalytics stays null, so the lookup is tried again on the
                // next call.
                Class.forName(FIREBASE_CLASS_NAME)
                this.firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }

            // A null Bundle is passed, so only the event name reaches Firebase.
            this.firebaseAnalytics!!.logEvent(e.getEventName(), null)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    companion object {
        @JvmField
        val TAG: String =
            cUBNLkC.EMHytTF("")
        private val FIREBASE_CLASS_NAME: String =
            cUBNLkC.EMHytTF("")
        /**
         * Created on first access, and Kotlin's default lazy is synchronized, so all threads share
         * one instance.
         */
        val instance: AnalyticsManager by lazy { AnalyticsManager() }
    }
}
