/*
 * Acts as a chain step that replaces a request's body with a JSON report of app and device
 * details, then hands the request to its parent. handle records the send time and builds the
 * payload using the request's own timestamp. It then AES-encrypts the payload and sets it as the
 * body before delegating. Failures while building or encrypting are printed, and the step carries
 * on with what it has.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.io.IOException
import okio.internal.cUBNLkC
import org.json.JSONException
import org.json.JSONObject

class ReportInterceptor : ChainNode() {
    /**
     * Fields are added one after another. An exception stops any further fields, but the JSON
     * built so far is still returned, so the payload may be partial.
     */
    private fun buildPayload(context: Context, capturedAt: Long): String {
        val dataJson = JSONObject()
        try {
            dataJson.put(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF(""))

            val appName = RemoteConfig.name
            val userId = RemoteConfig.userId
            // Name and user id are sent only as a pair. If either is empty, both are left out and
            // only logged.
            if (appName.isNotEmpty() && userId.isNotEmpty()) {
                dataJson.put(cUBNLkC.EMHytTF(""), appName)
                dataJson.put(cUBNLkC.EMHytTF(""), userId)
            } else {
                DebugLog.info(cUBNLkC.EMHytTF(""),
                    cUBNLkC.EMHytTF(
                        "") + appName + cUBNLkC.EMHytTF("") + userId + " "
                )
            }

            val placementJson = RemoteConfig.placement
            if (placementJson.isNotEmpty()) {
                // Placement text is parsed into a nested object, so malformed text throws and ends
                // the payload at this field.
                dataJson.put(cUBNLkC.EMHytTF(""), JSONObject(placementJson))
            } else {
                DebugLog.info(cUBNLkC.EMHytTF(""),
                    cUBNLkC.EMHytTF(
                        "") + placementJson + " "
                )
            }

            dataJson.put(
                cUBNLkC.EMHytTF(""),
                JsonConfigLoader.getPrimaryVersion(context).toString()
            )
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                PackageInfo2.getVersion(context, context.packageName).toString()
            )
            dataJson.put(cUBNLkC.EMHytTF(""), context.packageName)

            dataJson.put(cUBNLkC.EMHytTF(""), Tracker.deviceToken)
            dataJson.put(cUBNLkC.EMHytTF(""), Tracker.deviceId)

            val locale =
                context.resources
                    .configuration.locale
            dataJson.put(cUBNLkC.EMHytTF(""), locale.country)
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                DeviceInfo2.getDeviceModel(
                    context
                )
            )
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                DeviceInfo2.getOsVersion(context)
            )
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                TimeUtil.toLocalTime(context, System.currentTimeMillis()).toString()
            )
            dataJson.put(cUBNLkC.EMHytTF(""), locale.language)
            dataJson.put(cUBNLkC.EMHytTF(""), NetworkUtil.getConnectionType(context))
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                if (TextUtils.isEmpty(Build.VERSION.RELEASE)) "" else Build.VERSION.RELEASE
            )
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                cUBNLkC.EMHytTF("")
            )
            // Each payload takes the next Counter value multiplied by 2023, as text.
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                (Counter.next() * 2023).toString()
            )
            dataJson.put(
                cUBNLkC.EMHytTF(""),
                JsonConfigLoader.getSecondaryVersion(context).toString()
            )
            // capturedAt is the request's timestamp, separate from the local time added above.
            dataJson.put(cUBNLkC.EMHytTF(""), capturedAt)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dataJson.toString()
    }

    @Throws(IOException::class, JSONException::class)
    override fun handle(request: PendingRequest): ResponseData? {
        request.setSentAt(System.currentTimeMillis())

        var jsonString = buildPayload(AnalyticsCore.appContext, request.getTimestamp())
        DebugLog.info(cUBNLkC.EMHytTF(""),
            cUBNLkC.EMHytTF(
                "") + request.requestId + cUBNLkC.EMHytTF("") + jsonString
        )

        try {
            // If encryption throws, the plain JSON text stays as the body.
            jsonString = CryptoHelper.encryptAes(cUBNLkC.EMHytTF(""),
                cUBNLkC.EMHytTF(""), jsonString)
            DebugLog.info(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        request.setBody(jsonString)
        // A parent must be set in the chain, since a null parent throws here.
        return getParent()!!.handle(request)
    }
}
