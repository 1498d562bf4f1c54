/*
 * Passes each Adjust attribution change to a caller-supplied callback, first logging it under the
 * tracker's SDK name; a null attribution is logged and handed on unchanged.
 */
package unnamed

import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.OnAttributionChangedListener

internal class AttributionListener(
    private val callback: AttributionCallback
) : OnAttributionChangedListener {

    override fun onAttributionChanged(attribution: AdjustAttribution?) {
        DebugLog.debug(Tracker.sdkName ,"Adjust onAttributionChanged：$attribution")
        callback.onAttribution(attribution)
    }

    fun interface AttributionCallback {
        fun onAttribution(attribution: AdjustAttribution?)
    }
}
