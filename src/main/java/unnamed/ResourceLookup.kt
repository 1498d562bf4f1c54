/*
 * Resolves raw resources by name in the app's package; any other type code gives 0.
 */
package unnamed

import android.content.Context

object ResourceLookup {
    /** The resource type code [JsonConfigLoader] passes for raw resources. */
    private const val TYPE_RAW = 10

    /** The id of resource [name] of [type] in the app's package, or 0. */
    @JvmStatic
    fun findResourceId(context: Context, name: String, type: Int): Int {
        if (type != TYPE_RAW) return 0
        // getIdentifier also returns 0 when no raw resource has this name.
        return context.resources.getIdentifier(name, "raw", context.packageName)
    }
}
