/*
 * Cleans JSON text before parsing: {"a":1, } becomes {"a":1}.
 */
package unnamed

object JsonRepairer {
    /** Drops a leading byte order mark and commas left before a closing brace or bracket. */
    @JvmStatic
    fun repair(json: String): String =
        json.trimStart('\uFEFF').replace(Regex(",\\s*([}\\]])"), "$1")
}
