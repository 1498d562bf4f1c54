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
    fun createLoadEvent(eventName: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createLoadEvent(eventName) as TypedEventNode?

    fun createStartEvent(eventName: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createStartEvent(eventName) as TypedEventNode?

    fun createClickEvent(eventName: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createClickEvent(eventName) as TypedEventNode?

    fun getLevel(): Int =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            -1
        } else EventUploader.instance.preferences?.getStoredValue() ?: -1

    fun createRevenueEvent(eventName: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createRevenueEvent(eventName) as TypedEventNode?

    fun createShowEvent(eventName: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createShowEvent(eventName) as TypedEventNode?

    fun createImpressionEvent(eventName: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else eventSource!!.createImpressionEvent(eventName) as TypedEventNode?
}
