/*
 * Turns ad lifecycle callbacks into analytics events and listener notifications, using static
 * functions on a companion object. Each report function builds two bundles. The first comes from
 * the manager's revenue or base bundle and is sent with EventLogger.logEventDirect. The second
 * comes from buildAdBundle, usually merged with the revenue data by EventBundleUtils.fillBundle,
 * and is sent with EventLogger.logEvent. Both carry a millisecond value that
 * EventLogger.getElapsedMillis returns for the ad unit. Listeners are told only after both events
 * are logged, so a throwing logger call stops the notification. Load ids are kept per ad unit in
 * one map shared by all callers.
 */
package unnamed

import com.applovin.exoplayer2.ui.StringFog
import java.util.Locale

class AdEventTracker {
    /**
     * Being a companion object, its functions and the load id map are shared by every
     * AdEventTracker use rather than held per instance.
     */
    companion object EventDispatcher {
        /**
         * Maps an ad unit id to its latest load id, one entry per unit.
         */
        private val loadIds: MutableMap<String, String> = mutableMapOf()

        fun reportShown(
            listeners: Set<AdListener>, adManager: BaseAdManager,
            data: AdRevenueData?, extras: Map<String, Any>?
        ) {
            // The first event goes out through logEventDirect with the caller's extras, and the
            // second, below, goes through logEvent with the same extras.
            val bundle = adManager.buildRevenueBundle(adManager, data)
            bundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEventDirect(StringFog.decrypt(""), bundle, extras)
            val adBundle = EventBundleUtils.fillBundle(adManager.buildAdBundle(), data)
            adBundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEvent(StringFog.decrypt(""), adBundle, extras)
            // Listeners run in the set's iteration order, only after both events have been logged.
            listeners.forEach { it.onShown() }
        }

        fun reportClose(
            listeners: Set<AdListener>, adManager: BaseAdManager,
            data: AdRevenueData?, extras: Map<String, Any>?
        ) {
            // Same two-event sequence as reportShown; only the event names and the listener
            // callback differ.
            val bundle = adManager.buildRevenueBundle(adManager, data)
            bundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEventDirect(StringFog.decrypt(""), bundle, extras)
            val adBundle = EventBundleUtils.fillBundle(adManager.buildAdBundle(), data)
            adBundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEvent(StringFog.decrypt(""), adBundle, extras)
            listeners.forEach { it.onClose() }
        }

        fun reportReward(
            listeners: Set<AdListener>, adManager: BaseAdManager,
            data: AdRevenueData?, extras: Map<String, Any>?
        ) {
            val bundle = adManager.buildRevenueBundle(adManager, data)
            bundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEventDirect(StringFog.decrypt(""), bundle, extras)
            val adBundle = EventBundleUtils.fillBundle(adManager.buildAdBundle(), data)
            adBundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEvent(StringFog.decrypt(""), adBundle, extras)
            // Every listener in the set must be a VideoEventListener, since the cast throws
            // ClassCastException on any other, after earlier listeners have already been told;
            // data is passed on even when null.
            listeners.forEach { (it as VideoEventListener).onRewarded(data) }
        }

        fun reportClicked(
            listeners: Set<AdListener>, adManager: BaseAdManager,
            data: AdRevenueData?, extras: Map<String, Any>?
        ) {
            val bundle = adManager.buildRevenueBundle(adManager, data)
            bundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEventDirect(StringFog.decrypt(""), bundle, extras)
            val adBundle = EventBundleUtils.fillBundle(adManager.buildAdBundle(), data)
            adBundle.putLong(
                StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                )
            )
            EventLogger.logEvent(StringFog.decrypt(""), adBundle, extras)
            listeners.forEach { it.onClicked() }
        }

        /**
         * Logs a single event with the error code, its label and the elapsed time, through
         * logEventDirect and without extras; no revenue data is attached.
         */
        fun logEvent(adManager: BaseAdManager, event: EventState) {
            val bundle = adManager.createBaseBundle().apply {
                putInt(StringFog.decrypt(""), event.code)
                putString(StringFog.decrypt(""), event.label)
                putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                ))
            }
            EventLogger.logEventDirect(StringFog.decrypt(""), bundle)
        }

        fun reportShowFailed(
            listeners: Set<AdListener>, adManager: BaseAdManager,
            data: AdRevenueData?, event: EventState
        ) {
            // The first of the two events comes from logEvent, so its bundle holds no revenue
            // data, while the second merges data into a fresh base bundle.
            logEvent(adManager, event)
            EventBundleUtils.fillBundle(adManager.createBaseBundle(), data).apply {
                putInt(StringFog.decrypt(""), event.code)
                putString(StringFog.decrypt(""), event.label)
                putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                ))
            }.also { EventLogger.logEvent(StringFog.decrypt(""), it)}
            listeners.forEach { it.onShowFailed(event) }
        }

        /**
         * A null listener set still gets both events logged but notifies nobody; with no revenue
         * data here, the second bundle is the plain ad bundle plus the error fields.
         */
        fun reportLoadFailed(
            listeners: Set<AdListener>?, adManager: BaseAdManager, event: EventState
        ) {
            adManager.createBaseBundle().apply {
                putInt(StringFog.decrypt(""), event.code)
                putString(StringFog.decrypt(""), event.label)
                putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                ))
            }.also { EventLogger.logEventDirect(StringFog.decrypt(""), it) }
            adManager.buildAdBundle().apply {
                putInt(StringFog.decrypt(""), event.code)
                putString(StringFog.decrypt(""), event.label)
                putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                ))
            }.also { EventLogger.logEvent(StringFog.decrypt(""), it) }
            listeners?.forEach { it.onLoadFailed(event) }
        }

        fun reportLoaded(
            listeners: Set<AdListener>, adManager: BaseAdManager, data: AdRevenueData?
        ) {
            adManager.apply {
                // Null data shows up in this debug line as revenue 0.0 with empty placement and
                // network name, and classifyNetwork then receives an empty string.
                DebugLog.debug(
                    StringFog.decrypt(""),
                    "${StringFog.decrypt("")}${this.adUnitId}" +
                        "${StringFog.decrypt("")}${this.getAdType()}" +
                        "${StringFog.decrypt("")}${data?.revenue ?: 0.0}" +
                        "${StringFog.decrypt("")}${data?.placement ?: ""}" +
                        "${StringFog.decrypt("")}${classifyNetwork(data?.networkName ?: "")}" +
                        "${StringFog.decrypt("")}${data?.networkName ?: ""}"
                )
                // Runs before any event for this load is logged.
                this.cancelPending()
            }
            adManager.buildRevenueBundle(adManager, data).also { b ->
                b.putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                ))
                EventLogger.logEventDirect(StringFog.decrypt(""), b) }
            adManager.buildAdBundle().also { b ->
                EventBundleUtils.fillBundle(b, data).apply {
                    putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(
                        adManager.adUnitId, StringFog.decrypt("")
                    ))
                }.also { EventLogger.logEvent(StringFog.decrypt(""), it) }
            }
            listeners.forEach { it.onLoaded() }
        }

        /**
         * Records readiness as an int, 1 when isReady is true and 0 otherwise, with no elapsed
         * time or extras.
         */
        fun logVisibility(adManager: BaseAdManager) {
            adManager.createBaseBundle().also { b ->
                b.putInt(StringFog.decrypt(""), if (adManager.isReady) 1 else 0)
            }.let { EventLogger.logEventDirect(StringFog.decrypt(""), it) }
        }

        /**
         * Logs one event only, through logEvent, with the ad bundle, the elapsed time and the
         * caller's extras; no revenue data is added.
         */
        fun logCustomEvent(adManager: BaseAdManager, extras: Map<String, Any>?) {
            adManager.buildAdBundle().also { b ->
                b.putLong(StringFog.decrypt(""), EventLogger.getElapsedMillis(
                    adManager.adUnitId, StringFog.decrypt("")
                ))
                EventLogger.logEvent(StringFog.decrypt(""), b, extras)
            }
        }

        // Picks a category for the network name by the markers it contains.
        fun classifyNetwork(name: String?): String =
            (name?.lowercase(Locale.getDefault()) ?: StringFog.decrypt("")).let {
                // Branches are tried in order and the first marker found wins, so a name holding
                // two markers gets the earlier category. The name is lowercased with the default
                // locale first, a null name is replaced by a fallback string, and a name with no
                // marker falls to the final branch.
                if (it.contains(StringFog.decrypt(""))) StringFog.decrypt("")
                else if (it.contains(StringFog.decrypt(""))) StringFog.decrypt("")
                else if (it.contains(StringFog.decrypt("")) ||
                    it.contains(StringFog.decrypt(""))) StringFog.decrypt("")
                else if (it.contains(StringFog.decrypt(""))) StringFog.decrypt("")
                else StringFog.decrypt("")
            }

        /**
         * A second call for the same unit overwrites the stored id.
         */
        fun putLoadId(adUnitId: String, loadId: String) = loadIds.set(adUnitId, loadId)

        fun getLoadId(adUnitId: String): String {
            // Returns an empty string for a unit with no stored id, so callers never get null.
            return if (loadIds.containsKey(adUnitId)) loadIds[adUnitId] ?: "" else ""
        }
    }
}
