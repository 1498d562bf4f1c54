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
    private var storage: EventSource? = null
    private var prefs: UploadScheduler? = null
    private var initialized: Boolean = false

    /**
     * Hands the given level to the uploader's rollout preferences.  Ignored
     * until the facade has been initialised.
     */
    fun setLevel(i: Int) {
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            return
        }
        EventUploader.instance.preferences?.setStoredValue(i)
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
        prefs = EventUploader.instance
        storage = AnalyticsManager.instance
        initialized = true
    }

    /**
     * Retrieves a data item from the event source.  Returns null
     * if the facade has not been initialised.
     */
    fun createLoadEvent(s: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else storage!!.createLoadEvent(s) as TypedEventNode?

    fun createStartEvent(s: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else storage!!.createStartEvent(s) as TypedEventNode?

    fun createClickEvent(s: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else storage!!.createClickEvent(s) as TypedEventNode?

    fun getLevel(): Int =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            -1
        } else EventUploader.instance.preferences?.getStoredValue() ?: -1

    fun createRevenueEvent(s: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else storage!!.createRevenueEvent(s) as TypedEventNode?

    fun createShowEvent(s: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else storage!!.createShowEvent(s) as TypedEventNode?

    fun createImpressionEvent(s: String): TypedEventNode? =
        if (!initialized) {
            Log.e(TAG, cUBNLkC.EMHytTF(""))
            null
        } else storage!!.createImpressionEvent(s) as TypedEventNode?
}
