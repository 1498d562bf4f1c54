package unnamed

import android.content.Context
import android.telephony.TelephonyManager

/** Facts about the mobile network. */
object NetworkInfo {
    /** The carrier's name, "" without a telephony service. */
    fun getCarrier(context: Context): Any =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
}
