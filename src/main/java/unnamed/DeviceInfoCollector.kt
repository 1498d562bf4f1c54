/*
 * deviceInfo builds one JSON of package, version name and code, SDK level and model.
 * writeDeviceInfo adds it to an event, and putDeviceInfo merges its keys into an existing object.
 * writeTimestamp adds the current time as ts.
 */
package unnamed

import android.content.Context
import android.os.Build
import org.json.JSONObject

/** Adds the app and device facts and the time to events and upload records. */
object DeviceInfoCollector {
    private fun deviceInfo(context: Context): JSONObject {
        val json = JSONObject()
        json.put("package", context.packageName)
        json.put("version_name", PackageInfo2.getVersionName(context, context.packageName))
        json.put("version_code", PackageInfo2.getVersionCode(context, context.packageName))
        // The SDK level as a number, such as 33, not the release text.
        json.put("os_version", Build.VERSION.SDK_INT)
        json.put("model", Build.MODEL)
        return json
    }

    fun writeDeviceInfo(event: EventBuilder, context: Context) {
        event.putJson(deviceInfo(context))
    }

    fun writeTimestamp(event: EventBuilder) {
        event.putNumeric("ts", System.currentTimeMillis())
    }

    fun putDeviceInfo(json: JSONObject, context: Context) {
        val info = deviceInfo(context)
        // Copied key by key, overwriting any keys of the same name already in json.
        for (key in info.keys()) json.put(key, info.get(key))
    }
}
