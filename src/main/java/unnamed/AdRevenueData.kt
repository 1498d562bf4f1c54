package unnamed

import com.applovin.mediation.MaxAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

/**
 * Revenue reported for a single ad impression.
 * All fields are immutable and required.
 */
class AdRevenueData(
    /** Revenue value reported by the ad network. */
    val revenue: Double,

    /** Placement identifier of the ad. */
    val placement: String,

    /** Ad network name. */
    val networkName: String
) {
    companion object Factory {

        /**
         * Create AppLovin AdRevenueData from MaxAd.
         * Extracts network name, revenue value, and network placement.
         */
        fun fromMaxAd(ad: MaxAd?): AdRevenueData? {
            if (ad == null) {
                return null
            }

            val network = ad.networkName
            val revenue = ad.revenue
            val placement = ad.networkPlacement

            return AdRevenueData(revenue, placement, network)
        }

        /**
         * Create IronSource AdRevenueData from AdInfo.
         * Extracts network name, revenue value, and instanceId placement.
         */
        fun fromAdInfo(info: AdInfo?): AdRevenueData? {
            if (info == null) {
                return null
            }

            val network = info.adNetwork
            val revenue = info.revenue.toDouble()
            val instanceId = info.instanceId

            return AdRevenueData(revenue, instanceId, network)
        }
    }
}
