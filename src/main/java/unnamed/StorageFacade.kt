package unnamed

import android.content.Context
import android.util.Log

import okio.internal.cUBNLkC

/**
 * Facade over the [EventSource] and [EventUploader] instances.  Every call
 * is ignored (and logged) until [initStorage] has run.
 */
object StorageFacade {
    @JvmField
    val TAG: String = cUBNLkC.EMHytTF("")
    private var eventSource: EventSource? = null
    private var scheduler: UploadScheduler? = null
    private var initialized: Boolean = false

    /**
     * Hands the given level to the uploader's rollout preferences.  Ignored
     * until the facade has been initialised.
     */
    fun setLevel(level: Int) {
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            return
        }
        EventUploader.instance.preferences?.setStoredValue(level)
    }

    /**
     * Initialises the uploader and the event source.  Subsequent calls
     * return immediately.  A null context is logged, but initialisation
     * still proceeds.
     */
    fun initStorage(context: Context?) {
        if (initialized) return
        if (context == null) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
        }
        EventUploader.instance.initialize(context)
        AnalyticsManager.instance.init(context)
        scheduler = EventUploader.instance
        eventSource = AnalyticsManager.instance
        initialized = true
    }

    /**
     * Creates a load event from the event source.  Returns null
     * if the facade has not been initialised.
     */
    fun createLoadEvent(eventName: String): PlainEvent? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createLoadEvent(eventName) as PlainEvent?

    fun createStartEvent(eventName: String): PlainEvent? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createStartEvent(eventName) as PlainEvent?

    fun createClickEvent(eventName: String): PlainEvent? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createClickEvent(eventName) as PlainEvent?

    fun getLevel(): Int =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            -1
        } else EventUploader.instance.preferences?.getStoredValue() ?: -1

    fun createRevenueEvent(eventName: String): PlainEvent? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createRevenueEvent(eventName) as PlainEvent?

    fun createShowEvent(eventName: String): PlainEvent? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createShowEvent(eventName) as PlainEvent?

    fun createImpressionEvent(eventName: String): PlainEvent? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createImpressionEvent(eventName) as PlainEvent?
}
